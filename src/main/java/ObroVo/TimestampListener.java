/*
 * Callback that receives one long timestamp value per call.
 */
package ObroVo;

interface TimestampListener {
    void accept(long timestamp);
}
