package ObroVo;

/**
 * The Twofish block function for RijndaelBlockReader: expandKey builds the 40 round subkeys and
 * the four key-dependent S-boxes already multiplied by the MDS matrix (4 x 256 words); process
 * encrypts one 16-byte block with them (16 rounds, little-endian words).
 */
final class BlockCipherEngine {

  private static final int[][] Q0_T = {
    {0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4},
    {0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD},
    {0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1},
    {0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA}};

  private static final int[][] Q1_T = {
    {0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5},
    {0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8},
    {0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF},
    {0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA}};

  private static final int[][] MDS = {
    {0x01, 0xEF, 0x5B, 0x5B}, {0x5B, 0xEF, 0xEF, 0x01}, {0xEF, 0x5B, 0x01, 0xEF}, {0xEF, 0x01, 0xEF, 0x5B}};

  private static final int[][] RS = {
    {0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E},
    {0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5},
    {0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19},
    {0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03}};

  private static final int[] Q0 = new int[256];
  private static final int[] Q1 = new int[256];

  static {
    for (int x = 0; x < 256; x++) {
      Q0[x] = permutation(x, Q0_T);
      Q1[x] = permutation(x, Q1_T);
    }
  }

  private BlockCipherEngine() {
  }

  /**
   * Expands a key of up to 32 bytes (zero-filled to 16, 24 or 32) into the 40 subkeys and the
   * 1024-word S-box tables.
   */
  static void expandKey(byte[] key, int[] subkeys, int[] tables) {
    int length = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
    byte[] k = new byte[length];
    System.arraycopy(key, 0, k, 0, Math.min(key.length, 32));
    int words = length / 8;
    int[] even = new int[words];
    int[] odd = new int[words];
    int[] sKey = new int[words];
    for (int i = 0; i < words; i++) {
      even[i] = readInt(k, 8 * i);
      odd[i] = readInt(k, 8 * i + 4);
      int s = 0;
      for (int row = 0; row < 4; row++) {
        int v = 0;
        for (int col = 0; col < 8; col++) {
          v ^= mul(RS[row][col], k[8 * i + col] & 0xFF, 0x14D);
        }
        s |= v << (8 * row);
      }
      sKey[words - 1 - i] = s;
    }
    for (int i = 0; i < 20; i++) {
      int a = h(2 * i * 0x01010101, even);
      int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd), 8);
      subkeys[2 * i] = a + b;
      subkeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
    }
    for (int x = 0; x < 256; x++) {
      int[] y = chain(x * 0x01010101, sKey);
      for (int j = 0; j < 4; j++) {
        tables[256 * j + x] = mdsColumn(j, y[j]);
      }
    }
  }

  /**
   * Encrypts the 16-byte block in place.
   */
  static void process(byte[] block, int[] subkeys, int[] tables) {
    int[] r = new int[4];
    for (int i = 0; i < 4; i++) {
      r[i] = readInt(block, 4 * i) ^ subkeys[i];
    }
    for (int round = 0; round < 16; round++) {
      int t0 = g(r[0], tables);
      int t1 = g(Integer.rotateLeft(r[1], 8), tables);
      int f0 = t0 + t1 + subkeys[2 * round + 8];
      int f1 = t0 + 2 * t1 + subkeys[2 * round + 9];
      int r2 = Integer.rotateRight(r[2] ^ f0, 1);
      int r3 = Integer.rotateLeft(r[3], 1) ^ f1;
      r[2] = r[0];
      r[3] = r[1];
      r[0] = r2;
      r[1] = r3;
    }
    for (int i = 0; i < 4; i++) {
      writeInt(r[(i + 2) % 4] ^ subkeys[i + 4], block, 4 * i);
    }
  }

  private static int g(int x, int[] tables) {
    return tables[x & 0xFF] ^ tables[256 + ((x >>> 8) & 0xFF)] ^ tables[512 + ((x >>> 16) & 0xFF)] ^ tables[768 + (x >>> 24)];
  }

  private static int h(int x, int[] list) {
    int[] y = chain(x, list);
    int z = 0;
    for (int j = 0; j < 4; j++) {
      z ^= mdsColumn(j, y[j]);
    }
    return z;
  }

  // The q-permutation chain of h before the MDS matrix, for the key words in list.
  private static int[] chain(int x, int[] list) {
    int[] y = {x & 0xFF, (x >>> 8) & 0xFF, (x >>> 16) & 0xFF, x >>> 24};
    int k = list.length;
    if (k == 4) {
      y[0] = Q1[y[0]] ^ byteOf(list[3], 0);
      y[1] = Q0[y[1]] ^ byteOf(list[3], 1);
      y[2] = Q0[y[2]] ^ byteOf(list[3], 2);
      y[3] = Q1[y[3]] ^ byteOf(list[3], 3);
    }
    if (k >= 3) {
      y[0] = Q1[y[0]] ^ byteOf(list[2], 0);
      y[1] = Q1[y[1]] ^ byteOf(list[2], 1);
      y[2] = Q0[y[2]] ^ byteOf(list[2], 2);
      y[3] = Q0[y[3]] ^ byteOf(list[2], 3);
    }
    y[0] = Q1[Q0[Q0[y[0]] ^ byteOf(list[1], 0)] ^ byteOf(list[0], 0)];
    y[1] = Q0[Q0[Q1[y[1]] ^ byteOf(list[1], 1)] ^ byteOf(list[0], 1)];
    y[2] = Q1[Q1[Q0[y[2]] ^ byteOf(list[1], 2)] ^ byteOf(list[0], 2)];
    y[3] = Q0[Q1[Q1[y[3]] ^ byteOf(list[1], 3)] ^ byteOf(list[0], 3)];
    return y;
  }

  // Column j of the MDS matrix times the byte v, as a little-endian word.
  private static int mdsColumn(int j, int v) {
    int z = 0;
    for (int row = 0; row < 4; row++) {
      z |= mul(MDS[row][j], v, 0x169) << (8 * row);
    }
    return z;
  }

  private static int permutation(int x, int[][] t) {
    int a0 = x >>> 4;
    int b0 = x & 0xF;
    int a1 = a0 ^ b0;
    int b1 = (a0 ^ ((b0 >>> 1) | (b0 << 3)) ^ (8 * a0)) & 0xF;
    int a2 = t[0][a1];
    int b2 = t[1][b1];
    int a3 = a2 ^ b2;
    int b3 = (a2 ^ ((b2 >>> 1) | (b2 << 3)) ^ (8 * a2)) & 0xF;
    return (t[3][b3] << 4) | t[2][a3];
  }

  private static int mul(int a, int b, int poly) {
    int result = 0;
    while (b != 0) {
      if ((b & 1) != 0) {
        result ^= a;
      }
      a <<= 1;
      if ((a & 0x100) != 0) {
        a ^= poly;
      }
      b >>>= 1;
    }
    return result;
  }

  private static int byteOf(int word, int n) {
    return (word >>> (8 * n)) & 0xFF;
  }

  private static int readInt(byte[] b, int off) {
    return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
  }

  private static void writeInt(int v, byte[] b, int off) {
    b[off] = (byte) v;
    b[off + 1] = (byte) (v >>> 8);
    b[off + 2] = (byte) (v >>> 16);
    b[off + 3] = (byte) (v >>> 24);
  }
}
