package ObroVo;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer that collects what is written to a stream before it is stored.
 */
class ByteAccumulator extends ByteArrayOutputStream
{
    public void append(byte[] data)
    {
        write(data, 0, data.length);
    }

    public void append(int data)
    {
        write(data);
    }
}
