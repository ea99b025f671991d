package ObroVo;

/**
 * <p>Title: StreamDecoder</p>
 *
 * <p>Description: Decoding step of a BufferedDecodingInputStream. The stream feeds it the raw
 * bytes read from its source and takes decoded bytes out of it. This base class decodes nothing:
 * it hands the fed bytes on unchanged. Descendants override decode, needsInput, isFinished and
 * the buffered input accessors.</p>
 */
public class StreamDecoder {
    protected byte[] pending = new byte[0];
    protected int pendingPos = 0;
    protected boolean endOfInput = false;
    protected CallbackInputStream owner = null;

    /**
     * Lets the decoder ask the stream for more input by itself when it runs dry.
     */
    public void attach(CallbackInputStream stream) {
        owner = stream;
    }

    /**
     * Takes the next block of raw input; the bytes are copied.
     */
    public void feed(byte[] buf, int offset, int length) {
        byte[] joined = new byte[pending.length - pendingPos + length];
        System.arraycopy(pending, pendingPos, joined, 0, pending.length - pendingPos);
        System.arraycopy(buf, offset, joined, pending.length - pendingPos, length);
        pending = joined;
        pendingPos = 0;
    }

    /**
     * Tells the decoder that its source has no more bytes.
     */
    public void endOfInput() {
        endOfInput = true;
    }

    /**
     * Writes up to length decoded bytes into buf and returns their count, 0 when more input is
     * needed or the end is reached.
     */
    public int decode(byte[] buf, int offset, int length) {
        if (pendingPos == pending.length && owner != null && !endOfInput)
            owner.closeQuietly();
        int count = Math.min(length, pending.length - pendingPos);
        System.arraycopy(pending, pendingPos, buf, offset, count);
        pendingPos += count;
        return count;
    }

    public boolean needsInput() {
        return pendingPos == pending.length && !endOfInput;
    }

    public boolean isFinished() {
        return pendingPos == pending.length && endOfInput;
    }

    /**
     * Removes and returns up to length of the raw bytes that were fed but not decoded, such as a
     * trailer that follows the coded data.
     */
    public byte[] takeBuffered(int length) {
        int count = Math.min(length, pending.length - pendingPos);
        byte[] taken = new byte[count];
        System.arraycopy(pending, pendingPos, taken, 0, count);
        pendingPos += count;
        return taken;
    }

    /**
     * Removes and returns all raw bytes that were fed but not decoded.
     */
    public byte[] getBufferedInput() {
        return takeBuffered(pending.length - pendingPos);
    }
}
