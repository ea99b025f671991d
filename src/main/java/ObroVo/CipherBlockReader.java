/*
 * Block cipher stream whose constructor expands the key into a 120-entry table, records the round
 * count that expansion returns and marks the stream ready. Each block the base class hands over is
 * then transformed with that table and round count.
 */
package ObroVo;

/**
 * Block cipher stream that works with an expanded key schedule.
 */
class CipherBlockReader extends BlockCipher {
  private int[] keyTable = new int[120];
  private int blockSize = 16;
  private int rounds = 10;

  CipherBlockReader(byte[] key, byte[] iv, int tagLength, int mode, int blockSize, int flags) {
    super(iv, blockSize, blockSize, tagLength, mode, flags);
    this.blockSize = blockSize;
    rounds = CipherCore.expandKey(key, blockSize, keyTable, new int[120]);
    initialized = true;
    ready = true;
  }

  /**
   * Processes the current block with the expanded key.
   */
  @Override
  protected void processBlock() throws Exception {
    CipherCore.processBlock(block, keyTable, rounds, blockSize);
  }
}
