package ObroVo;

/**
 * Reads bits, least significant bit of each byte first, from bytes that are fed to it in pieces.
 * readBits returns -1 and takes nothing when fewer bits than asked for are buffered, so that a
 * decoder can stop and wait for the next piece.
 */
class BitReader
{
    private byte[] data = new byte[0];
    private int position = 0;
    private int limit = 0;
    private int bitOffset = 0;

    public void feed(byte[] buf, int offset, int length)
    {
        int left = limit - position;
        if (left + length > data.length || position > 0)
        {
            byte[] joined = new byte[Math.max(left + length, data.length)];
            System.arraycopy(data, position, joined, 0, left);
            data = joined;
            position = 0;
            limit = left;
        }
        System.arraycopy(buf, offset, data, limit, length);
        limit += length;
    }

    /**
     * Reads count bits (at most 24) as an unsigned value, or returns -1 when fewer are buffered.
     */
    public int readBits(int count)
    {
        if (availableBits() < count)
            return -1;
        int value = 0;
        for (int done = 0; done < count; )
        {
            int take = Math.min(8 - bitOffset, count - done);
            int bits = ((data[position] & 0xFF) >>> bitOffset) & ((1 << take) - 1);
            value |= bits << done;
            done += take;
            bitOffset += take;
            if (bitOffset == 8)
            {
                bitOffset = 0;
                position++;
            }
        }
        return value;
    }

    /**
     * True when not even a whole byte is buffered.
     */
    public boolean needsRefill()
    {
        return availableBits() < 8;
    }

    /**
     * The number of whole bytes buffered.
     */
    public int available()
    {
        return availableBits() / 8;
    }

    /**
     * Removes and returns the buffered bytes from the next byte boundary on.
     */
    public byte[] takeRemaining()
    {
        if (bitOffset != 0)
        {
            bitOffset = 0;
            position++;
        }
        byte[] rest = new byte[Math.max(0, limit - position)];
        System.arraycopy(data, position, rest, 0, rest.length);
        position = limit;
        return rest;
    }

    private int availableBits()
    {
        return (limit - position) * 8 - bitOffset;
    }
}
