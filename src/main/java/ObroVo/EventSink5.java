/*
 * Declares a write-side sink for flags, tagged strings, optional strings, triples, blobs, raw text
 * and long-keyed byte data, plus flush and close; implementations decide how each call is emitted.
 */
package ObroVo;

public interface EventSink5 {
    void setFlag(boolean value);
    void setFlags(boolean[] flags);
    void writeTagString(int tag, String text);
    void writeNamedTag(String type, int tag, String text);
    void writeField(int tag, String text);
    void flush();
    void writeOptionalString(int index, String value);
    void writeTriple(int tag, String first, String second);
    void writeBlob(byte[] data, String reference, String encoding, String extra, boolean[] flags);
    void writeText(String text);
    void close();
    void writeLongBytes(long id, byte[] data);
}
