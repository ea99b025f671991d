/*
 * Declares two callbacks: one receives a text message, the other an entry notification.
 */
package ObroVo;

public interface ExtractCallback {
    void onMessage(String message);

    void onEntry(byte[] event, String databaseName, String s1, String s2, boolean[] bytes);
}
