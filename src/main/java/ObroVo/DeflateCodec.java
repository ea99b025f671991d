/*
 * Compresses bytes step by step through a DeflateStream that writes into a ByteOutputBuffer. After
 * each write it returns the buffer's bytes. Two static helpers remove or add the four-byte
 * SYNC_MARKER at the end of a byte array.
 */
package ObroVo;

class DeflateCodec
{
    private static final byte[] SYNC_MARKER;
    private ByteOutputBuffer buffer;
    private DeflateStream deflater;
    
    public DeflateCodec() {
        this.buffer = null;
        this.deflater = null;
        this.buffer = new ByteOutputBuffer();
        this.deflater = new DeflateStream(this.buffer);
    }
    
    /**
     * With finish true the stream is closed, which ends the compressed data. With false it is only
     * flushed, so more data can follow. Any exception is rethrown as an AsnException with code 0.
     */
    public byte[] compress(final byte[] data, final int offset, final int length, final boolean finish) {
        try {
            this.deflater.write(data, offset, length);
            if (finish) {
                this.deflater.close();
            }
            else {
                this.deflater.flush();
            }
            return this.buffer.getBytes();
        }
        catch (Exception ex) {
            throw new AsnException(0, "Failed to compress the data: " + AsnException.describe(ex));
        }
    }
    
    /**
     * Null and empty input come back unchanged. If the array ends with the marker, those four
     * bytes are removed, so 10 bytes become 6. Otherwise a copy one byte longer with a trailing 0
     * is returned, so 10 bytes become 11.
     */
    public static byte[] removeSyncMarker(final byte[] array) {
        if (array == null) {
            return array;
        }
        if (array.length == 0) {
            return array;
        }
        if (BufferedOutput.endsWith(array, DeflateCodec.SYNC_MARKER)) {
            return StringUtil.copy(array, 0, array.length - 4);
        }
        final byte[] result = new byte[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = 0;
        return result;
    }
    
    public static byte[] appendSyncMarker(final byte[] array) {
        if (array == null) {
            return array;
        }
        // The marker is added only when it is missing, so a second call returns the same array.
        if (!BufferedOutput.endsWith(array, DeflateCodec.SYNC_MARKER)) {
            final byte[] result = new byte[array.length + 4];
            System.arraycopy(array, 0, result, 0, array.length);
            System.arraycopy(DeflateCodec.SYNC_MARKER, 0, result, array.length, 4);
            return result;
        }
        return array;
    }
    
    static {
        SYNC_MARKER = new byte[] { 0, 0, -1, -1 };
    }
}
