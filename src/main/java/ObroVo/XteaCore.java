package ObroVo;

/**
 * The XTEA block function for XteaCipher over a 64-bit big-endian block with a 128-bit key. A
 * positive round count enciphers with that many cycles, a negative one deciphers.
 */
final class XteaCore {

  static final int DELTA = 0x9E3779B9;

  private XteaCore() {
  }

  /**
   * Reads the key (up to 16 bytes, zero-filled) as four big-endian words.
   */
  static void expandKey(byte[] key, int[] roundKey) {
    byte[] k = new byte[16];
    System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
    for (int i = 0; i < 4; i++) {
      roundKey[i] = ((k[4 * i] & 0xFF) << 24) | ((k[4 * i + 1] & 0xFF) << 16) | ((k[4 * i + 2] & 0xFF) << 8) | (k[4 * i + 3] & 0xFF);
    }
  }

  static void cryptBlock(byte[] block, int[] roundKey, int rounds) {
    int v0 = readInt(block, 0);
    int v1 = readInt(block, 4);
    if (rounds >= 0) {
      int sum = 0;
      for (int i = 0; i < rounds; i++) {
        v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + roundKey[sum & 3]);
        sum += DELTA;
        v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + roundKey[(sum >>> 11) & 3]);
      }
    }
    else {
      int sum = DELTA * -rounds;
      for (int i = 0; i < -rounds; i++) {
        v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + roundKey[(sum >>> 11) & 3]);
        sum -= DELTA;
        v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + roundKey[sum & 3]);
      }
    }
    writeInt(v0, block, 0);
    writeInt(v1, block, 4);
  }

  static int readInt(byte[] b, int off) {
    return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
  }

  static void writeInt(int v, byte[] b, int off) {
    b[off] = (byte) (v >>> 24);
    b[off + 1] = (byte) (v >>> 16);
    b[off + 2] = (byte) (v >>> 8);
    b[off + 3] = (byte) v;
  }
}
