package ObroVo;

/**
 * Encrypting transform of Block128Cipher: XXTEA (corrected block TEA) over blocks as long as the
 * IV (at least 8 bytes, a multiple of 4), as big-endian words, with a 128-bit key.
 */
class Block128Encryptor extends BlockCipher {

  static final int DELTA = 0x9E3779B9;

  private final int[] key;

  Block128Encryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws CryptoException {
    super(iv, blockLength(iv), blockLength(iv), mode, padding, feedbackSize);
    this.key = keyWords(key);
    this.initialized = true;
    this.ready = true;
  }

  @Override
  protected void processBlock() {
    // The key stream modes use the encryption function in both directions.
    crypt(this.block, this.key, true);
  }

  static int blockLength(byte[] iv) throws CryptoException {
    int length = iv == null ? 8 : iv.length;
    if (length < 8 || length % 4 != 0) {
      throw new CryptoException("The XXTEA block must be a multiple of 4 bytes and at least 8 bytes long.");
    }
    return length;
  }

  static int[] keyWords(byte[] key) throws CryptoException {
    if (key == null || key.length != 16) {
      throw new CryptoException("Specified key is not a valid size for this algorithm.");
    }
    int[] k = new int[4];
    XteaCore.expandKey(key, k);
    return k;
  }

  /**
   * Encrypts (or decrypts) the words of block in place.
   */
  static void crypt(byte[] block, int[] key, boolean encrypt) {
    int n = block.length / 4;
    int[] v = new int[n];
    for (int i = 0; i < n; i++) {
      v[i] = XteaCore.readInt(block, 4 * i);
    }
    int rounds = 6 + 52 / n;
    if (encrypt) {
      int sum = 0;
      int z = v[n - 1];
      for (int r = 0; r < rounds; r++) {
        sum += DELTA;
        int e = (sum >>> 2) & 3;
        for (int p = 0; p < n; p++) {
          int y = v[(p + 1) % n];
          z = v[p] += mx(sum, y, z, p, e, key);
        }
      }
    }
    else {
      int sum = rounds * DELTA;
      int y = v[0];
      for (int r = 0; r < rounds; r++) {
        int e = (sum >>> 2) & 3;
        for (int p = n - 1; p >= 0; p--) {
          int z = v[(p + n - 1) % n];
          y = v[p] -= mx(sum, y, z, p, e, key);
        }
        sum -= DELTA;
      }
    }
    for (int i = 0; i < n; i++) {
      XteaCore.writeInt(v[i], block, 4 * i);
    }
  }

  private static int mx(int sum, int y, int z, int p, int e, int[] key) {
    return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z));
  }
}
