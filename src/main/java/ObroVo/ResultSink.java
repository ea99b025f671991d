/*
 * Receiver for per-row flag arrays and per-row record details with progress.
 */
package ObroVo;

public interface ResultSink extends ServiceInterface {
    void onFlags(int rowIndex, int start, boolean[] flags);

    void onRecord(int rowIndex, String reason, String error, long progress, String resource, String address, String entity);
}
