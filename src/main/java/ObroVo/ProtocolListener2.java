/*
 * Declares callbacks for tags, strings, pairs, fields, blobs, text, an end marker and stream
 * records, each taking the values as arguments; no order of calls is fixed here.
 */
package ObroVo;

public interface ProtocolListener2 {
    void onNamedTag(String value, int tag, String type);
    void onTag(int tag);
    void onTagString(int type, String tag);
    void onPair(String first, String second);
    void onTagInt(int tag, String format, int value);
    void onField(int partIndex, String value);
    void onBlob(byte[] buffer, String entryName, String mimeType, String contentType, boolean[] flags);
    void onText(String text);
    void onEnd(int end);
    void onRecord(int streamId, long timestamp, int type, byte[] buffer, boolean endOfStream);
}
