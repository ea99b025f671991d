package ObroVo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the byte inputs that can tell whether more bytes follow (hasMore), and static readers
 * of numbers from a byte array at an offset: little-endian unless the name says big-endian;
 * readFloat and readDouble read little-endian IEEE 754 values.
 */
public abstract class BinaryInput extends InputStream {

   public abstract boolean hasMore() throws IOException;

   public static int readUInt8(byte[] data, int offset) {
      return data[offset] & 0xff;
   }

   public static int readUInt16(byte[] data, int offset) {
      return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
   }

   public static int readInt32(byte[] data, int offset) {
      return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
   }

   public static long readInt64(byte[] data, int offset) {
      return (readInt32(data, offset) & 0xffffffffL) | (long) readInt32(data, offset + 4) << 32;
   }

   public static float readFloat(byte[] data, int offset) {
      return Float.intBitsToFloat(readInt32(data, offset));
   }

   public static double readDouble(byte[] data, int offset) {
      return Double.longBitsToDouble(readInt64(data, offset));
   }

   public static int readBigEndianUInt16(byte[] data, int offset) {
      return (data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff);
   }

   public static int readBigEndianUInt24(byte[] data, int offset) {
      return (data[offset] & 0xff) << 16 | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff);
   }

   public static int readBigEndianInt32(byte[] data, int offset) {
      return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
   }
}
