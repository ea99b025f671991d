/*
 * Hashes text into a two-part Murmur-style digest. update encodes text as UTF-8 through a
 * TextEncoderStream that has this object as its ByteSink, so the bytes come back through write2
 * into updateBytes. finish flushes the encoder, mixes in the total length and returns both halves
 * as one decimal string. low and high are the running 64-bit lanes, seeded equal. A separate
 * static 32-bit hash works on any byte range with a caller-supplied seed.
 */
package ObroVo;

public class MurmurHasher implements ByteSink {
   private TextEncoderStream textHasher;
   private long low;
   private long high;
   /**
    * Total bytes consumed since construction, XORed into both lanes by finish.
    */
   private int length;
   private byte[] buffer = new byte[8];

   public MurmurHasher() {
      this.textHasher = new TextEncoderStream("utf-8", this);
      this.low = 3782874213L;
      this.high = 3782874213L;
   }

   public void update(String text) throws Exception {
      this.textHasher.write(text);
   }

   // Mixes the input in 16-byte blocks, then folds in the remaining tail bytes.
   public void updateBytes(byte[] data, int offset, int count) {
      long c1 = -8663945395140668459L;
      long c2 = 5545529020109919103L;
      long block1 = 0L;
      long block2 = 0L;
      long k1 = 0L;
      long k2 = 0L;
      // end stops after the last whole 16-byte block; for count 21, one block is mixed and 5 tail
      // bytes remain.
      int end = offset + (count & -16);

      for(int pos = offset; pos < end; pos += 16) {
         block1 = readLong(data, pos);
         block2 = readLong(data, pos + 8);
         k1 = block1 * c1;
         this.low ^= (k1 << 31 | k1 >> 33) * c2;
         this.low = this.low << 27 | this.low >> 37;
         this.low += this.high;
         this.low = this.low * 5L + 1390208809L;
         k2 = block2 * c2;
         this.high ^= (k2 << 33 | k2 >> 31) * c1;
         this.high = this.high << 31 | this.high >> 33;
         this.high += this.low;
         this.high = this.high * 5L + 944331445L;
      }

      k1 = 0L;
      k2 = 0L;
      // Cases fall through, so a tail of r bytes loads bytes r-1 down to 0, little-endian: tail
      // bytes 9 to 15 go into k2 and bytes 1 to 8 into k1. Each call mixes its own tail at once,
      // so the result depends on how the bytes are divided among calls, not only on their
      // sequence.
      switch(count & 15) {
      case 15:
         k2 |= (long)(data[end + 14] & 255) << 48;
      case 14:
         k2 |= (long)(data[end + 13] & 255) << 40;
      case 13:
         k2 |= (long)(data[end + 12] & 255) << 32;
      case 12:
         k2 |= (long)(data[end + 11] & 255) << 24;
      case 11:
         k2 |= (long)(data[end + 10] & 255) << 16;
      case 10:
         k2 |= (long)(data[end + 9] & 255) << 8;
      case 9:
         k2 |= (long)(data[end + 8] & 255);
         k2 *= c2;
         this.high ^= (k2 << 33 | k2 >> 31) * c1;
      case 8:
         // No mask is needed on the top byte, because shifting left by 56 pushes its sign-extended
         // bits out of the long.
         k1 |= (long)data[end + 7] << 56;
      case 7:
         k1 |= (long)(data[end + 6] & 255) << 48;
      case 6:
         k1 |= (long)(data[end + 5] & 255) << 40;
      case 5:
         k1 |= (long)(data[end + 4] & 255) << 32;
      case 4:
         k1 |= (long)(data[end + 3] & 255) << 24;
      case 3:
         k1 |= (long)(data[end + 2] & 255) << 16;
      case 2:
         k1 |= (long)(data[end + 1] & 255) << 8;
      case 1:
         k1 |= (long)(data[end] & 255);
         k1 *= c1;
         this.low ^= (k1 << 31 | k1 >> 33) * c2;
      default:
         // Every tail length falls through to here, so length grows by count even for 0 or an
         // exact multiple of 16.
         this.length += count;
      }
   }

   /**
    * Mutates low and high, so call it once, after the last update. The result joins the two signed
    * decimal values with no separator; for example, -12 and 34 give "-1234".
    */
   public String finish() throws Exception {
      this.textHasher.flush();
      this.low ^= (long)this.length;
      this.high ^= (long)this.length;
      this.low += this.high;
      this.high += this.low;
      this.low = fmix64(this.low);
      this.high = fmix64(this.high);
      this.low += this.high;
      this.high += this.low;
      return "" + this.low + this.high;
   }

   private static long fmix64(long value) {
      value = (value ^ value >>> 33) * -49064778989728563L;
      value = (value ^ value >>> 33) * -4265267296055464877L;
      return value ^ value >>> 33;
   }

   /**
    * Reads 8 bytes little-endian, with data[offset] as the lowest byte; masking with 255 stops the
    * lower bytes from sign-extending.
    */
   public static final long readLong(byte[] data, int offset) {
      return (long)data[offset + 7] << 56 | ((long)data[offset + 6] & 255L) << 48 | ((long)data[offset + 5] & 255L) << 40 | ((long)data[offset + 4] & 255L) << 32 | ((long)data[offset + 3] & 255L) << 24 | ((long)data[offset + 2] & 255L) << 16 | ((long)data[offset + 1] & 255L) << 8 | (long)data[offset] & 255L;
   }

   @Override
   public void write2(byte[] data, int offset, int count) {
      this.updateBytes(data, offset, count);
   }

   /**
    * String.getBytes uses the platform default charset, unlike the UTF-8 encoding used by update,
    * and the result ignores this object's state.
    */
   public int hashString(String text, int seed) {
      byte[] bytes = text.getBytes();
      return murmurHash32(bytes, 0, bytes.length, seed);
   }

   /**
    * Mixes 4-byte little-endian blocks, then up to 3 tail bytes by fall-through, then count and a
    * final avalanche. For count 6, one block and a 2-byte tail are used.
    */
   public static int murmurHash32(byte[] data, int offset, int count, int seed) {
      int c1 = -862048943;
      int c2 = 461845907;
      int hash = seed;
      int end = offset + (count & -4);

      for(int pos = offset; pos < end; pos += 4) {
         int k = data[pos] & 255 | (data[pos + 1] & 255) << 8 | (data[pos + 2] & 255) << 16 | data[pos + 3] << 24;
         k *= c1;
         k = k << 15 | k >>> 17;
         k *= c2;
         hash ^= k;
         hash = hash << 13 | hash >>> 19;
         hash = hash * 5 + -430675100;
      }

      int k = 0;
      switch(count & 3) {
      case 3:
         k |= (data[end + 2] & 255) << 16;
      case 2:
         k |= (data[end + 1] & 255) << 8;
      case 1:
         k |= data[end] & 255;
         k *= c1;
         k = k << 15 | k >>> 17;
         k *= c2;
         hash ^= k;
      default:
         hash ^= count;
         hash = (hash ^ hash >>> 16) * -2048144789;
         hash = (hash ^ hash >>> 13) * -1028477387;
         hash ^= hash >>> 16;
         return hash;
      }
   }
}
