package ObroVo;

/**
 * Symmetric engine of provider 2: the algorithms of the installed JCE providers (aes, des, 3des,
 * cast5, blowfish, rc2, rc4 and the authenticated aes-gcm, aes-ccm, chacha20-poly1305).
 */
public class JceSymmetricEngine extends CipherWrapper {

  /**
   * Creates the algorithm, sets key, IV, cipher mode and padding and the options (comma-separated
   * BlockSize=n and FeedbackSize=n), then the encryptor when encrypt is set, otherwise the
   * decryptor.
   */
  @Override
  public void writeHeader(String algorithm, byte[] key, byte[] iv, boolean encrypt, int cipherMode, int paddingMode, String options) throws CryptoException {
    this.engine = createEngine(algorithm.toLowerCase());
    int feedbackBits = 0;
    if (options != null && options.length() > 0) {
      for (String option : options.split(",")) {
        String[] kvp = option.split("=");
        if (kvp.length != 2) {
          continue;
        }
        try {
          if (kvp[0].trim().equalsIgnoreCase("BlockSize")) {
            this.engine.setBlockSize(Integer.parseInt(kvp[1].trim()));
          }
          else if (kvp[0].trim().equalsIgnoreCase("FeedbackSize")) {
            feedbackBits = Integer.parseInt(kvp[1].trim());
          }
        }
        catch (NumberFormatException e) {
          throw new CryptoException("Invalid symmetric cipher option: " + option);
        }
      }
    }
    this.engine.setKey(key);
    if (iv != null && iv.length > 0) {
      this.engine.setIv(iv);
    }
    if (feedbackBits > 0) {
      this.engine.setFeedbackSize(feedbackBits);
    }
    if (cipherMode > 0) {
      this.engine.setMode(cipherMode);
    }
    if (paddingMode > 0) {
      this.engine.setPadding(paddingMode);
    }
    this.useAltMode = encrypt;
    this.cipher = encrypt ? this.engine.createEncryptor() : this.engine.createDecryptor();
  }

  /**
   * The algorithm for a lower-case name.
   */
  protected GcmEngine createEngine(String name) throws CryptoException {
    if (name.equals("aes-gcm") || name.equals("aesgcm") || name.equals("aes-ccm") || name.equals("chacha20-poly1305")) {
      return new ProviderAeadCipher(name, null);
    }
    return new ProviderBlockCipher(name, null);
  }
}
