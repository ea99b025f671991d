package ObroVo;

/**
 * XTEA with a precomputed schedule for XteaStreamCipher: expandKey folds the running sum into the
 * 128-bit key for each of the 32 cycles, and the block functions use those 64 subkeys.
 */
final class CipherUtil {

  private static final int CYCLES = 32;

  private CipherUtil() {
  }

  static int[] expandKey(byte[] key) {
    int[] k = new int[4];
    XteaCore.expandKey(key, k);
    int[] schedule = new int[2 * CYCLES];
    int sum = 0;
    for (int i = 0; i < CYCLES; i++) {
      schedule[2 * i] = sum + k[sum & 3];
      sum += XteaCore.DELTA;
      schedule[2 * i + 1] = sum + k[(sum >>> 11) & 3];
    }
    return schedule;
  }

  static void encryptBlock(byte[] block, int[] schedule) {
    int v0 = XteaCore.readInt(block, 0);
    int v1 = XteaCore.readInt(block, 4);
    for (int i = 0; i < CYCLES; i++) {
      v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ schedule[2 * i];
      v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ schedule[2 * i + 1];
    }
    XteaCore.writeInt(v0, block, 0);
    XteaCore.writeInt(v1, block, 4);
  }

  static void decryptBlock(byte[] block, int[] schedule) {
    int v0 = XteaCore.readInt(block, 0);
    int v1 = XteaCore.readInt(block, 4);
    for (int i = CYCLES - 1; i >= 0; i--) {
      v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ schedule[2 * i + 1];
      v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ schedule[2 * i];
    }
    XteaCore.writeInt(v0, block, 0);
    XteaCore.writeInt(v1, block, 4);
  }
}
