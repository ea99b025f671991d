package ObroVo;

/**
 * Decrypting transform of Block128Cipher (XXTEA, see Block128Encryptor).
 */
class Block128Decryptor extends BlockCipher {

  private final int[] key;
  private final boolean inverse;

  Block128Decryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws CryptoException {
    super(iv, Block128Encryptor.blockLength(iv), Block128Encryptor.blockLength(iv), mode, padding, feedbackSize);
    this.key = Block128Encryptor.keyWords(key);
    this.inverse = mode != 3 && mode != 4 && mode != 6;
    this.decrypting = true;
    this.initialized = true;
    this.ready = true;
  }

  @Override
  protected void processBlock() {
    Block128Encryptor.crypt(this.block, this.key, !this.inverse);
  }
}
