package ObroVo;

import java.math.BigInteger;

/**
 * The Blowfish rounds and key schedule for BlowfishCipher: 16 Feistel rounds over a 64-bit
 * big-endian block with the P-array and four S-boxes, which start from the hexadecimal digits of
 * the fraction of pi (computed once) and are then mixed with the key.
 */
final class BlowfishEngine {

  private static final int ROUNDS = 16;

  /** P-array (18 words) then the four S-boxes (256 words each), in the order Blowfish uses them. */
  private static final int[] PI_WORDS = piWords(18 + 4 * 256);

  private BlowfishEngine() {
  }

  /**
   * Fills the P-array and S-boxes from pi, then mixes in the key (1 to 56 bytes).
   */
  static void initKey(byte[] key, int[] pArray, int[] sBox1, int[] sBox2, int[] sBox3, int[] sBox4) {
    if (key == null || key.length == 0) {
      throw new ProtocolException("The Blowfish key must not be empty.");
    }
    System.arraycopy(PI_WORDS, 0, pArray, 0, 18);
    System.arraycopy(PI_WORDS, 18, sBox1, 0, 256);
    System.arraycopy(PI_WORDS, 18 + 256, sBox2, 0, 256);
    System.arraycopy(PI_WORDS, 18 + 512, sBox3, 0, 256);
    System.arraycopy(PI_WORDS, 18 + 768, sBox4, 0, 256);

    int pos = 0;
    for (int i = 0; i < 18; i++) {
      int word = 0;
      for (int j = 0; j < 4; j++) {
        word = (word << 8) | (key[pos] & 0xFF);
        pos = (pos + 1) % key.length;
      }
      pArray[i] ^= word;
    }

    int[] lr = new int[2];
    int[][] tables = {pArray, sBox1, sBox2, sBox3, sBox4};
    for (int[] table : tables) {
      for (int i = 0; i < table.length; i += 2) {
        encrypt(lr, pArray, sBox1, sBox2, sBox3, sBox4);
        table[i] = lr[0];
        table[i + 1] = lr[1];
      }
    }
  }

  static void encryptBlock(byte[] block, int[] pArray, int[] sBox1, int[] sBox2, int[] sBox3, int[] sBox4) {
    int[] lr = {readInt(block, 0), readInt(block, 4)};
    encrypt(lr, pArray, sBox1, sBox2, sBox3, sBox4);
    writeInt(lr[0], block, 0);
    writeInt(lr[1], block, 4);
  }

  static void decryptBlock(byte[] block, int[] pArray, int[] sBox1, int[] sBox2, int[] sBox3, int[] sBox4) {
    int left = readInt(block, 0);
    int right = readInt(block, 4);
    for (int i = ROUNDS + 1; i > 1; i--) {
      left ^= pArray[i];
      right ^= f(left, sBox1, sBox2, sBox3, sBox4);
      int t = left;
      left = right;
      right = t;
    }
    int t = left;
    left = right;
    right = t;
    right ^= pArray[1];
    left ^= pArray[0];
    writeInt(left, block, 0);
    writeInt(right, block, 4);
  }

  private static void encrypt(int[] lr, int[] pArray, int[] sBox1, int[] sBox2, int[] sBox3, int[] sBox4) {
    int left = lr[0];
    int right = lr[1];
    for (int i = 0; i < ROUNDS; i++) {
      left ^= pArray[i];
      right ^= f(left, sBox1, sBox2, sBox3, sBox4);
      int t = left;
      left = right;
      right = t;
    }
    int t = left;
    left = right;
    right = t;
    right ^= pArray[ROUNDS];
    left ^= pArray[ROUNDS + 1];
    lr[0] = left;
    lr[1] = right;
  }

  private static int f(int x, int[] sBox1, int[] sBox2, int[] sBox3, int[] sBox4) {
    return ((sBox1[x >>> 24] + sBox2[(x >>> 16) & 0xFF]) ^ sBox3[(x >>> 8) & 0xFF]) + sBox4[x & 0xFF];
  }

  private static int readInt(byte[] b, int off) {
    return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
  }

  private static void writeInt(int v, byte[] b, int off) {
    b[off] = (byte) (v >>> 24);
    b[off + 1] = (byte) (v >>> 16);
    b[off + 2] = (byte) (v >>> 8);
    b[off + 3] = (byte) v;
  }

  // The first count 32-bit words of the fraction of pi, from pi = 16 atan(1/5) - 4 atan(1/239)
  // in fixed point with some guard bits.
  private static int[] piWords(int count) {
    int bits = count * 32 + 64;
    BigInteger pi = arctanInverse(5, bits).shiftLeft(4).subtract(arctanInverse(239, bits).shiftLeft(2));
    BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits));
    int[] words = new int[count];
    for (int i = 0; i < count; i++) {
      words[i] = fraction.shiftRight(bits - 32 * (i + 1)).intValue();
    }
    return words;
  }

  // atan(1/x) scaled by 2^bits.
  private static BigInteger arctanInverse(int x, int bits) {
    BigInteger xSquared = BigInteger.valueOf((long) x * x);
    BigInteger term = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(x));
    BigInteger sum = term;
    for (int k = 1; term.signum() != 0; k++) {
      term = term.divide(xSquared);
      BigInteger part = term.divide(BigInteger.valueOf(2L * k + 1));
      sum = (k % 2 == 1) ? sum.subtract(part) : sum.add(part);
    }
    return sum;
  }
}
