package ObroVo;

/**
 * Declares reading into a buffer, writing bytes and closing a stream.
 */
interface ByteStream {
   int read(byte[] buffer, int offset, boolean wait);

   void write(byte[] data);

   void close();
}
