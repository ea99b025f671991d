package ObroVo;

/**
 * Implementation of the block cipher interface to the BlowFish algorithm
 */
class BlowfishCipher extends BlockCipher {

  private int[] pArray = new int[18];
  private int[] sBox1 = new int[256];
  private int[] sBox2 = new int[256];
  private int[] sBox3 = new int[256];
  private int[] sBox4 = new int[256];

  /**
   * Constructs a new BlowfishCipher object with a new subkey set
   * 
   * @param key
   *          the encryption key
   * @param iv
   *          the IV to use
   * @param mode
   *          the cipher mode
   * @param padType
   *          the padding type
   * @param feedbackSize
   *          the feedback size
   */
  BlowfishCipher(final byte[] key, final byte[] iv, final int mode,
                 final int padType, final int feedbackSize) {
    super(iv, 8, 8, mode, padType, feedbackSize);
    BlowfishEngine.initKey(key, pArray, sBox1, sBox2, sBox3,
                   sBox4);
    initialized = true;
    ready = true;
  }

  /**
   * Encrypt or decrypt the contents of array block[] using the key stored in
   * pArray[], sBox1[], sBox2[], sBox3[] and sBox4[], which <b>must</b> be
   * initialized prior to the first call. Modes 3 and 4 take the first path.
   * <p>
   * Output is returned in array block[].
   * 
   * @throws Exception
   */
  @Override
  protected void processBlock() throws Exception {
    if (mode == 4 || mode == 3) {
      BlowfishEngine.decryptBlock(block, pArray, sBox1, sBox2, sBox3,
                          sBox4);
    }
    else {
      BlowfishEngine.encryptBlock(block, pArray, sBox1, sBox2, sBox3,
                          sBox4);
    }
  }

}
