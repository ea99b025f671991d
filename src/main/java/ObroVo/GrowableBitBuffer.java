/*
 * Packs bit fields least-significant-first and spills two bytes into the array each time 16 bits
 * gather; callers then drain the bytes with read. The array doubles when writes near its end, and
 * limit keeps 20 bytes of slack so a two-byte spill cannot overrun. After a full drain both
 * positions rewind to zero, so the array is reused.
 */
package ObroVo;

public class GrowableBitBuffer
{

    int readPos;
    protected byte buffer[];
    int bitBuffer;
    int bitCount;
    int writePos;
    int limit;


    public GrowableBitBuffer()
    {
        buffer = new byte[33068];
        limit = 33048;
    }

    public void reset()
    {
        readPos = 0;
        writePos = 0;
        bitCount = 0;
    }

    public void grow()
    {
        byte buf[] = new byte[buffer.length * 2];
        System.arraycopy(buffer, 0, buf, 0, buffer.length);
        buffer = buf;
        limit = buffer.length - 20;
    }

    public void flush()
    {
        if (writePos == buffer.length)
            grow();
        // A trailing partial byte is written padded with zero bits; the second byte goes out only
        // when more than 8 bits are pending.
        if (bitCount > 0)
            buffer[writePos++] = (byte) bitBuffer;
        if (bitCount > 8)
            buffer[writePos++] = (byte) (bitBuffer >> 8);
        bitBuffer = 0;
        bitCount = 0;
    }

    public void writeBits(int i, int j)
    {
        // Bits of i above the low j bits must be zero, or they corrupt the pending bits.
        bitBuffer |= i << bitCount;
        bitCount += j;
        if (bitCount >= 16)
        {
            // Grow before the two-byte write, while the slack below the end still guarantees room.
            if (writePos > limit)
                grow();
            buffer[writePos++] = (byte) bitBuffer;
            buffer[writePos++] = (byte) (bitBuffer >> 8);
            bitBuffer >>>= 16;
            bitCount -= 16;
        }
    }

    public boolean isEmpty()
    {
        return writePos == 0;
    }

    public int read(byte abyte0[], int i, int j)
    {
        // Moves one complete pending byte into the array first, so everything whole is readable,
        // leaving fewer than 8 bits pending.
        if (bitCount >= 8)
        {
            buffer[writePos++] = (byte) bitBuffer;
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
        // Copies at most j bytes and returns 0 when nothing is left unread.
        int k = Math.min(j, writePos - readPos);
        System.arraycopy(buffer, readPos, abyte0, i, k);
        readPos += k;
        // A full drain rewinds both positions so the array is written from the start again.
        if (readPos == writePos)
        {
            writePos = 0;
            readPos = 0;
        }
        return k;
    }
}
