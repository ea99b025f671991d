/*
 * Computes an Adler-32 checksum across any number of write calls: each byte updates two running
 * sums modulo 65521, getPosition packs them into one value, and toBytes gives that value as four
 * bytes, high byte first.
 */
package ObroVo;

public class Adler32Checksum implements PositionedWriter {
  int modulus = 65521;
  
  int sum1 = 1;
  
  int sum2 = 0;
  
  @Override
  public void write(byte[] buffer, int offset, int length) {
    for (int x = offset; x < offset + length; x++) {
      this.sum1 = (this.sum1 + (buffer[x] & 0xFF)) % this.modulus;
      this.sum2 = (this.sum2 + this.sum1) % this.modulus;
    } 
  }
  
  @Override
  public long getPosition() {
    return ((long) this.sum2 << 16) + this.sum1;
  }
  
  public byte[] toBytes() {
    long value = getPosition();
    byte[] b = new byte[4];
    for (int x = 0; x < 4; x++) {
      int shift = 24 - x * 8;
      b[x] = (byte)(int)(value >> shift & 0xFFL);
    } 
    return b;
  }
}
