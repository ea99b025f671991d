package ObroVo;

/**
 * Block functions for the stream transforms: the CAST-128 inverse function for StreamCipherEngine
 * (see BlockTransform) and the Rijndael encryption function for CipherBlockReader, with block
 * sizes given in bytes (see AesCore).
 */
final class CipherCore {

  private CipherCore() {
  }

  static int expandKey(byte[] key, int[] keySchedule, byte[] rotations) {
    return BlockTransform.initKey(key, keySchedule, rotations);
  }

  static void processBlock(byte[] block, int[] keySchedule, byte[] rotations, int rounds) throws CryptoException {
    BlockTransform.inverseBlock(block, keySchedule, rotations, rounds);
  }

  /**
   * Expands the key for blocks of blockSize bytes into the encryption and decryption round keys
   * and returns the number of rounds.
   */
  static int expandKey(byte[] key, int blockSize, int[] encKeys, int[] decKeys) {
    return AesCore.expandKey(key, 0, key.length, blockSize / 4, encKeys, decKeys);
  }

  static void processBlock(byte[] block, int[] keys, int rounds, int blockSize) {
    AesCore.encryptBlock(block, keys, rounds, blockSize / 4);
  }
}
