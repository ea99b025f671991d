package ObroVo;

class IdeaCipherMode extends BlockCipher {
  private short[] keysa;

  IdeaCipherMode(byte[] key, byte[] iv, int padStyle, int addPadStyle, int padSize) {
    super(iv, 8, 8, padStyle, addPadStyle, padSize);
    this.keysa = new short[52];
    IdeaCipher.expandKey(key, this.keysa);
    this.ready = true;
    this.initialized = true;
  }

  @Override
  protected void processBlock() throws Exception {
    IdeaCipher.cipherBlock(this.block, this.keysa);
  }
}
