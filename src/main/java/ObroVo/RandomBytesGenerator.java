package ObroVo;

import java.security.SecureRandom;

/**
 * Generates an array of random bytes of a set length (java.security.SecureRandom).
 */
class RandomBytesGenerator {
  private static final SecureRandom RANDOM = new SecureRandom();
  private int length;
  private byte[] bytes = new byte[0];

  public void setLength(int length) {
    if (length < 0) {
      throw new IllegalArgumentException("The length must not be negative.");
    }
    this.length = length;
  }

  public void generate() {
    this.bytes = new byte[this.length];
    RANDOM.nextBytes(this.bytes);
  }

  public byte[] getBytes() {
    return this.bytes;
  }
}
