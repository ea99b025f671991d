package ObroVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of the block decoders that run as the StreamDecoder of a decoding stream. The raw bytes
 * fed to it go into the bit reader input; decodeBlock, which the subclass implements as a state
 * machine on state, decodes what it can into the output window and returns true once the coded
 * data has ended. finish tells it that no more input will come.
 */
abstract class DecoderBase extends StreamDecoder
{
    protected int state = 0;
    protected final BitReader input = new BitReader();
    protected final OutputWindow output = new OutputWindow();
    private final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
    private byte[] ready = new byte[0];
    private int readyPos = 0;
    private boolean finished = false;

    protected DecoderBase()
    {
        output.init(1 << 16);
        try
        {
            output.setOutput(decoded);
        }
        catch (IOException ex)
        {
            throw new AsnException(ex);
        }
    }

    /**
     * Decodes what the buffered input allows; true when the coded data has ended.
     */
    protected abstract boolean decodeBlock();

    /**
     * No more input will come: the rest of the buffered input is decoded.
     */
    public abstract void finish();

    @Override
    public void feed(byte[] buf, int offset, int length)
    {
        input.feed(buf, offset, length);
    }

    @Override
    public void endOfInput()
    {
        endOfInput = true;
        finish();
    }

    @Override
    public int decode(byte[] buf, int offset, int length)
    {
        if (readyPos == ready.length && owner != null && !endOfInput && !finished && input.needsRefill())
            owner.closeQuietly();
        while (readyPos == ready.length && !finished)
        {
            boolean ended = decodeBlock();
            try
            {
                output.flushBuffer();
            }
            catch (IOException ex)
            {
                throw new AsnException(ex);
            }
            ready = decoded.toByteArray();
            readyPos = 0;
            decoded.reset();
            finished = ended;
            if (!ended && ready.length == 0)
                break;
        }
        int count = Math.min(length, ready.length - readyPos);
        System.arraycopy(ready, readyPos, buf, offset, count);
        readyPos += count;
        return count;
    }

    @Override
    public boolean needsInput()
    {
        return !finished && readyPos == ready.length && !endOfInput;
    }

    @Override
    public boolean isFinished()
    {
        return finished && readyPos == ready.length;
    }

    @Override
    public byte[] takeBuffered(int length)
    {
        if (!finished)
            return new byte[0];
        byte[] rest = input.takeRemaining();
        byte[] taken = new byte[Math.min(length, rest.length)];
        System.arraycopy(rest, 0, taken, 0, taken.length);
        if (taken.length < rest.length)
            input.feed(rest, taken.length, rest.length - taken.length);
        return taken;
    }

    @Override
    public byte[] getBufferedInput()
    {
        return finished ? input.takeRemaining() : new byte[0];
    }
}
