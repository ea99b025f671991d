package ObroVo;

import java.io.ByteArrayOutputStream;

/*
 * Output stream into memory whose getBytes hands out what was written since the last call.
 */
class ByteOutputBuffer extends ByteArrayOutputStream
{
    public synchronized byte[] getBytes() {
        final byte[] result = toByteArray();
        reset();
        return result;
    }
}
