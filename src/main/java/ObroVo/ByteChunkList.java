/*
 * Holds byte chunks: two chunks seeded with eight random bytes at construction, a replaceable last
 * chunk whose earlier contents setChunk keeps, and an offset-ordered list fed by addChunk.
 */
package ObroVo;

import java.util.Vector;

// this class is used as a data holder. the chunks added by
// addChunk are kept sorted by offset.
class ByteChunkList
{
    private Vector heads = new Vector();
    private Vector tails = new Vector();

    private DataChunk first = null;

    private DataChunk last = null;

    private long length = 0;
    private byte[] previousChunk = ByteConstants.EMPTY;

    public ByteChunkList()
    {
        first = newChunk();
        last = newChunk();
        heads.add(first);
        tails.add(last);
    }

    public byte[] getFirstChunk()
    {
        return first.data;
    }

    public byte[] getLastChunk()
    {
        return last.data;
    }

    public byte[] getPreviousChunk()
    {
        return(previousChunk);
    }

    /**
     * Replaces the last chunk only when the new bytes differ, so passing equal bytes twice keeps
     * the older previous chunk.
     */
    public void setChunk(byte c[])
    {
        if (!BufferedOutput.bytesEqual(c, last.data))
        {
            previousChunk = last.data;
            last.data = c;
        }
    }

    public void addChunk(byte[] src, long offset)
    {
        int i;

        // Inserts before the first entry with a larger offset, so equal offsets land after
        // existing ones: with offsets 0, 10 and 20, a new 10 goes in before 20.
        for (i = 0; i < tails.size(); i++)
        {
            if (((DataChunk)tails.get(i)).offset > offset)
            {
                tails.insertElementAt(new DataChunk(src, offset), i);
                return;
            }
        }

        tails.add(new DataChunk(src, offset));
    }

    private DataChunk newChunk()
    {
        return new DataChunk(CryptoUtil.randomBytes(8));
    }
}
