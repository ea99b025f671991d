package ObroVo;

/**
 * Hash engine of provider 2: the MessageDigest of the installed JCE providers, fed in chunks; the
 * last chunk completes the digest that getBuffer returns.
 */
public class JceHashEngine implements ByteStreamSource, Cloneable {
  protected ProviderHashAlgorithm digest;
  private byte[] result = new byte[0];

  @Override
  public void setEncoding(String algorithm) throws CryptoException {
    initialize(algorithm);
  }

  /**
   * Selects the hash algorithm and resets it.
   */
  public void initialize(final String algorithm) throws ProtocolException {
    this.digest = new ProviderHashAlgorithm(algorithm, null);
    this.digest.reset();
  }

  @Override
  public void fill(byte[] buffer, int offset, int length, boolean isFinal) throws CryptoException {
    if (isFinal) {
      this.digest.decompress(buffer, offset, length);
      this.result = this.digest.getOutputBuffer();
    }
    else {
      this.digest.compress(buffer, offset, length, null, 0);
    }
  }

  @Override
  public void reset() {
    this.digest.reset();
  }

  @Override
  public byte[] getBuffer() {
    return this.result;
  }

  @Override
  public ByteStreamSource copy() throws AsnException {
    try {
      JceHashEngine copy = (JceHashEngine) super.clone();
      copy.digest = (ProviderHashAlgorithm) this.digest.clone();
      copy.result = new byte[0];
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new AsnException(e.getMessage());
    }
  }
}
