/*
 * Reads bytes in sequence from an in-memory array, treating a null array as empty input.
 */
package ObroVo;

import java.io.IOException;

public class ByteArrayInput extends BinaryInput {
   private static byte[] EMPTY = new byte[0];
   private byte[] buffer;
   private int position;
   private int count;
   private int markPosition;

   public ByteArrayInput(byte[] data) {
      // position is the index of the last byte read, so it starts at -1 and the first read returns
      // index 0; with 4 bytes and one read done, available() gives 4 - (0 + 1) = 3.
      this.position = -1;
      this.markPosition = -1;
      if(data != null) {
         this.buffer = data;
         this.count = data.length;
      } else {
         this.buffer = EMPTY;
         this.count = 0;
      }

   }

   @Override
   public int available() throws IOException {
      return this.count - (this.position + 1);
   }

   @Override
   public boolean hasMore() throws IOException {
      return this.position + 1 < this.count;
   }

   @Override
   public int read() throws IOException {
      // Reads past the end throw ArrayIndexOutOfBoundsException, so callers check hasMore first;
      // the mask returns each byte as a value from 0 to 255.
      return 255 & this.buffer[++this.position];
   }

   @Override
   public int read(byte[] target, int offset, int length) throws IOException {
      // Copies exactly length bytes; if fewer remain, System.arraycopy throws
      // IndexOutOfBoundsException before position moves.
      System.arraycopy(this.buffer, this.position + 1, target, offset, length);
      this.position += length;
      return length;
   }
}
