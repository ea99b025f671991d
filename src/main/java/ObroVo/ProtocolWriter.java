/*
 * Declares the calls a protocol output sink accepts on top of ExtractCallback: a header, single
 * bytes and shorts, and id-tagged text, text pairs, ranges and byte slices.
 */
package ObroVo;

public interface ProtocolWriter extends ExtractCallback {
    void writeHeader(final String name, final boolean enabled, final long size, final String value);

    void writeByte(final int value);

    void writeText(final int id, final String text);

    void writeTextPair(final int id, final String first, final String second);

    void writeRange(final int id, final long start, final long end, final int count);

    void writeShort(final int value);

    void writeBytes(final int id, final long offset, final int length, final byte[] data);
}
