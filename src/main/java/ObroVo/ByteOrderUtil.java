package ObroVo;

/*
 * Reads and writes integers of 1 to 8 bytes in byte arrays, least significant byte first.
 */
final class ByteOrderUtil
{
    private ByteOrderUtil()
    {
    }

    /**
     * Stores the low length bytes of value at offset.
     */
    public static void putLong(long value, byte[] bytes, int offset, int length)
    {
        for (int i = 0; i < length; i++)
        {
            bytes[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    /**
     * Reads length bytes at offset as an unsigned value.
     */
    public static long getLong(byte[] bytes, int offset, int length)
    {
        long value = 0;
        for (int i = length - 1; i >= 0; i--)
        {
            value = (value << 8) | (bytes[offset + i] & 0xFFL);
        }
        return value;
    }
}
