package ObroVo;

/**
 * AES encryption of byte arrays with the library's AES (AesCore): set key, IV, cipher mode
 * (1 CBC, 2 ECB, ...) and padding (1 none, 2 PKCS7, 3 zeros, ...), set the input, then encrypt or
 * decrypt and read the output. encrypt(key, data) and decrypt(key, data) use CBC with PKCS7 and a
 * random IV that leads the encrypted data.
 */
class AesEncryptor {
  private static final int IV_LENGTH = 16;

  private final AesCore aes = new AesCore();
  private byte[] input = new byte[0];
  private byte[] output = new byte[0];

  public void setKey(byte[] key) {
    this.aes.setKey(key);
  }

  public void setIv(byte[] iv) {
    this.aes.setIv(iv);
  }

  public void setCipherMode(int mode) {
    this.aes.setMode(mode);
  }

  public void setPaddingMode(int padding) {
    this.aes.setPadding(padding);
  }

  public void setInput(byte[] input) {
    this.input = input.clone();
  }

  public byte[] getOutput() {
    return this.output;
  }

  public void encrypt() throws Exception {
    this.output = this.aes.createEncryptor().decompress(this.input, 0, this.input.length);
  }

  public void decrypt() throws Exception {
    this.output = this.aes.createDecryptor().decompress(this.input, 0, this.input.length);
  }

  public byte[] encrypt(byte[] key, byte[] data) throws Exception {
    byte[] iv = CryptoUtil.randomBytes(IV_LENGTH);
    configure(key, iv);
    setInput(data);
    encrypt();
    byte[] result = new byte[IV_LENGTH + this.output.length];
    System.arraycopy(iv, 0, result, 0, IV_LENGTH);
    System.arraycopy(this.output, 0, result, IV_LENGTH, this.output.length);
    return result;
  }

  public byte[] decrypt(byte[] key, byte[] data) throws Exception {
    if (data.length < IV_LENGTH) {
      throw new CryptoException("The encrypted data is too short.");
    }
    byte[] iv = new byte[IV_LENGTH];
    System.arraycopy(data, 0, iv, 0, IV_LENGTH);
    configure(key, iv);
    this.input = new byte[data.length - IV_LENGTH];
    System.arraycopy(data, IV_LENGTH, this.input, 0, this.input.length);
    decrypt();
    return this.output;
  }

  private void configure(byte[] key, byte[] iv) {
    setKey(key);
    setIv(iv);
    setCipherMode(1);
    setPaddingMode(2);
  }
}
