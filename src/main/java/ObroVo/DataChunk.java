package ObroVo;

/**
 * A chunk of data and the offset at which it stands in its stream (0 when it has none).
 */
class DataChunk
{
    public byte[] data;
    public long offset;

    public DataChunk(byte[] data)
    {
        this(data, 0);
    }

    public DataChunk(byte[] data, long offset)
    {
        this.data = data;
        this.offset = offset;
    }
}
