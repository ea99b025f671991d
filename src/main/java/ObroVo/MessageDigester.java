package ObroVo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes a message digest (SHA1 unless another algorithm is set) over the data given to update;
 * finish completes it and getDigest returns it, raw or as lower-case hex text.
 */
class MessageDigester {
  private String algorithm = "SHA1";
  private boolean hexOutput;
  private MessageDigest digest;
  private byte[] result = new byte[0];

  public MessageDigester() {
  }

  public MessageDigester(String algorithm) {
    setAlgorithm(algorithm);
  }

  /**
   * Selects the algorithm (e.g. SHA1, SHA-256, SHA512, MD5, SHA3_256) and starts a new digest.
   */
  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
    this.digest = null;
    init();
  }

  public void setHexOutput(boolean hexOutput) {
    this.hexOutput = hexOutput;
  }

  /**
   * Starts a new digest.
   */
  public void init() {
    try {
      this.digest = MessageDigest.getInstance(ProviderHashAlgorithm.jceName(this.algorithm));
    }
    catch (NoSuchAlgorithmException e) {
      throw new ProtocolException("Could not create hash algorithm: \"" + this.algorithm + "\" not supported.");
    }
  }

  public void update(byte[] data) {
    if (this.digest == null) {
      init();
    }
    this.digest.update(data);
  }

  /**
   * Completes the digest of the data given since the last one.
   */
  public void finish() {
    if (this.digest == null) {
      init();
    }
    this.result = this.digest.digest();
  }

  public byte[] getDigest() {
    if (!this.hexOutput) {
      return this.result.clone();
    }
    StringBuilder hex = new StringBuilder();
    for (byte b : this.result) {
      hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return hex.toString().getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * Completes the digest and returns it.
   */
  public byte[] digest() {
    finish();
    return getDigest();
  }
}
