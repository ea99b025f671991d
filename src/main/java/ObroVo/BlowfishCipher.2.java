package ObroVo;

/**
 *  The blowfish block cipher.
 *
 */
class BlowfishCipher extends CipherBase {

  // The P-array.
  private int[] pArray = new int[18];

  // The first S-box.
  private int[] sBox1 = new int[256];

  // The second S-box.
  private int[] sBox2 = new int[256];
  // The third S-box.
  private int[] sBox3 = new int[256];

  // The fourth S-box.
  private int[] sBox4 = new int[256];

  /**
   *  Creates an instance of BlowfishCipher
   *
   *@param  primaryKey        The key.
   *@param  secondaryKey      The second key.
   *@param  operation         The operation.
   *@param  paddingMode       Uses the padding mode or not.
   *@param  feedbackSize      The feedback size.
   */
  BlowfishCipher(byte[] primaryKey, byte[] secondaryKey, int operation, int paddingMode, int feedbackSize) {
    super(secondaryKey, 8, 8, operation, paddingMode, feedbackSize);
    BlowfishEngine.setupKey(primaryKey, pArray, sBox1, sBox2, sBox3, sBox4);
    super.paddingEnabled = true;
    super.chainingEnabled = true;
  }

  /**
   *  Transforms the current block.
   *
   *@exception  Exception  Exception
   */
  @Override
  protected void transform() throws Exception {
    BlowfishEngine.processBlock(block, pArray, sBox1, sBox2, sBox3, sBox4);
  }
}
