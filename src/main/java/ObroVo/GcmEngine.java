package ObroVo;

/**
 * Base of the symmetric algorithms: holds the key, IV, block, key and feedback sizes (in bits)
 * with their legal ranges, the cipher mode (1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 CTR) and the
 * padding mode (1 none, 2 PKCS7, 3 zeros, 4 ANSI X9.23, 5 ISO 10126), and creates the encrypting
 * and decrypting transforms. A missing key or IV is generated when a transform is created.
 */
public abstract class GcmEngine {
  protected KeySizes[] legalKeySizes;
  protected KeySizes[] legalBlockSizes;
  protected int blockSize;
  protected int feedbackSize;
  protected int keySize;
  protected int mode = 1;
  protected int padding = 2;
  protected byte[] key;
  protected byte[] iv;

  public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

  public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

  /**
   * Sets a new random key of keySize bits.
   */
  public abstract void generateKey() throws CryptoException;

  /**
   * Sets a new random IV of blockSize bits.
   */
  public abstract void generateIv() throws CryptoException;

  /**
   * Creates an encryptor with the algorithm's key and IV.
   */
  public CryptoTransform createEncryptor() {
    try {
      prepareKeyAndIv();
      return createEncryptor(this.key, this.iv);
    }
    catch (CryptoException e) {
      throw new ProtocolException(e.getMessage());
    }
  }

  /**
   * Creates a decryptor with the algorithm's key and IV.
   */
  public CryptoTransform createDecryptor() {
    try {
      prepareKeyAndIv();
      return createDecryptor(this.key, this.iv);
    }
    catch (CryptoException e) {
      throw new ProtocolException(e.getMessage());
    }
  }

  /**
   * Creates an encryptor for the given key and IV, failing with an unchecked error.
   */
  public CryptoTransform createCodec(byte[] key, byte[] iv) {
    try {
      return createEncryptor(key, iv);
    }
    catch (CryptoException e) {
      throw new ProtocolException(e.getMessage());
    }
  }

  public byte[] getKey() {
    return this.key == null ? null : this.key.clone();
  }

  public void setKey(byte[] key) {
    if (key == null) {
      throw new NullParameterException("key");
    }
    if (this.legalKeySizes != null && !KeySizes.isLegal(this.legalKeySizes, key.length * 8)) {
      throw new ProtocolException("Specified key is not a valid size for this algorithm.");
    }
    this.key = key.clone();
    this.keySize = key.length * 8;
  }

  public byte[] getIv() {
    return this.iv == null ? null : this.iv.clone();
  }

  public void setIv(byte[] iv) {
    if (iv == null) {
      throw new NullParameterException("iv");
    }
    if (iv.length * 8 != this.blockSize) {
      throw new ProtocolException("Specified initialization vector (IV) does not match the block size for this algorithm.");
    }
    this.iv = iv.clone();
  }

  /**
   * The block size in bits.
   */
  public int getBitSize() {
    return this.blockSize;
  }

  public void setBlockSize(int bits) {
    if (this.legalBlockSizes != null && !KeySizes.isLegal(this.legalBlockSizes, bits)) {
      throw new ProtocolException("Specified block size is not valid for this algorithm.");
    }
    this.blockSize = bits;
    this.iv = null;
  }

  public void setFeedbackSize(int bits) {
    if (bits <= 0 || bits > this.blockSize || bits % 8 != 0) {
      throw new ProtocolException("Specified feedback size is not valid for this algorithm.");
    }
    this.feedbackSize = bits;
  }

  public void setMode(int mode) {
    if (mode < 1 || mode > 7) {
      throw new ProtocolException("Specified cipher mode is not valid for this algorithm.");
    }
    this.mode = mode;
  }

  public void setPadding(int padding) {
    if (padding < 1 || padding > 5) {
      throw new ProtocolException("Specified padding mode is not valid for this algorithm.");
    }
    this.padding = padding;
  }

  /**
   * Sets the additional authenticated data; only authenticated (AEAD) algorithms take it.
   */
  public void setAad(byte[] aad) throws CryptoException {
    throw new CryptoException("The symmetric algorithm does not take additional authenticated data.");
  }

  private void prepareKeyAndIv() throws CryptoException {
    if (this.key == null) {
      generateKey();
    }
    if (this.iv == null) {
      generateIv();
    }
  }
}
