package ObroVo;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * <p>Title: InflaterDecoder</p>
 *
 * <p>Description: StreamDecoder for raw deflate data (RFC 1951), the body of GZIP and ZLIB
 * streams, on java.util.zip.Inflater. The input bytes that follow the last block stay buffered
 * for the stream to read its trailer from.</p>
 */
public class InflaterDecoder extends StreamDecoder {
    private final Inflater inflater = new Inflater(true);
    private boolean trailerMarked = false;

    @Override
    public void feed(byte[] buf, int offset, int length) {
        // The inflater keeps a reference to its input, so the bytes are kept here as well.
        pending = new byte[length];
        System.arraycopy(buf, offset, pending, 0, length);
        pendingPos = 0;
        inflater.setInput(pending);
    }

    @Override
    public void endOfInput() {
        endOfInput = true;
        if (!inflater.finished())
            throw new AsnException(101, "Unexpected end of compressed data.");
    }

    @Override
    public int decode(byte[] buf, int offset, int length) {
        if (inflater.needsInput() && owner != null && !endOfInput && !inflater.finished())
            owner.closeQuietly();
        try {
            int count = inflater.inflate(buf, offset, length);
            if (inflater.finished() && !trailerMarked) {
                pendingPos = pending.length - inflater.getRemaining();
                trailerMarked = true;
            }
            return count;
        } catch (DataFormatException ex) {
            throw new AsnException(101, "Error decoding compressed data: " + ex.getMessage());
        }
    }

    @Override
    public boolean needsInput() {
        return !inflater.finished() && inflater.needsInput();
    }

    @Override
    public boolean isFinished() {
        return inflater.finished();
    }

    @Override
    public byte[] takeBuffered(int length) {
        if (!inflater.finished())
            return new byte[0];
        return super.takeBuffered(length);
    }

    @Override
    public byte[] getBufferedInput() {
        if (!inflater.finished())
            return new byte[0];
        return super.getBufferedInput();
    }
}
