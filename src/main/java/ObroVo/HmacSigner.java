package ObroVo;

/**
 * HMAC (RFC 2104) over a hash algorithm chosen by name (MD5, SHA1, SHA224, SHA256, SHA384,
 * SHA512, RIPEMD160, MD4); with no key it computes the plain hash. createAlgorithm makes the
 * underlying hash and may be overridden.
 */
public class HmacSigner extends KeyedHashAlgorithm implements Cloneable {
  private AbstractByteTransform hash;
  private final int blockBytes;
  private byte[] innerPad;
  private byte[] outerPad;
  private boolean started;

  public HmacSigner(String hashName, byte[] key) throws ProtocolException {
    try {
      this.hash = createAlgorithm(hashName);
      this.hash.reset();
    }
    catch (CryptoException e) {
      throw new ProtocolException(e.getMessage());
    }
    String n = hashName.toUpperCase().replace("-", "");
    this.blockBytes = (n.startsWith("SHA384") || n.startsWith("SHA512")) ? 128 : 64;
    this.hashSize = this.hash.getOutputLength();
    this.outputOffset = this.hashSize;
    if (key != null) {
      setKey(key);
    }
  }

  /**
   * Creates the hash algorithm for a name.
   */
  protected AbstractByteTransform createAlgorithm(String text) throws CryptoException {
    String n = text.toUpperCase().replace("-", "");
    if (n.equals("RIPEMD160")) {
      return new RipeMd160Digest();
    }
    if (n.equals("MD4")) {
      return new Md4Digest();
    }
    return new ProviderHashAlgorithm(text, null);
  }

  @Override
  public void setKey(byte[] key) {
    if (this.started) {
      throw new ProtocolException("Cannot set key once hashing has begun.");
    }
    super.setKey(key);
    byte[] k = key;
    try {
      if (k.length > this.blockBytes) {
        k = this.hash.transformAll(k);
      }
    }
    catch (CryptoException e) {
      throw new ProtocolException(e.getMessage());
    }
    this.innerPad = new byte[this.blockBytes];
    this.outerPad = new byte[this.blockBytes];
    for (int i = 0; i < this.blockBytes; i++) {
      byte b = i < k.length ? k[i] : 0;
      this.innerPad[i] = (byte) (b ^ 0x36);
      this.outerPad[i] = (byte) (b ^ 0x5C);
    }
  }

  @Override
  public void reset() throws CryptoException {
    this.hash.reset();
    this.started = false;
  }

  @Override
  protected void update(byte[] data, int offset, int length) throws CryptoException {
    if (!this.started) {
      this.started = true;
      if (this.innerPad != null) {
        this.hash.compress(this.innerPad, 0, this.innerPad.length, null, 0);
      }
    }
    this.hash.compress(data, offset, length, null, 0);
  }

  @Override
  protected byte[] finish() throws CryptoException {
    if (!this.started) {
      update(new byte[0], 0, 0);
    }
    this.hash.decompress(new byte[0], 0, 0);
    byte[] result = this.hash.getOutputBuffer().clone();
    if (this.outerPad != null) {
      byte[] outer = new byte[this.outerPad.length + result.length];
      System.arraycopy(this.outerPad, 0, outer, 0, this.outerPad.length);
      System.arraycopy(result, 0, outer, this.outerPad.length, result.length);
      result = this.hash.transformAll(outer);
    }
    reset();
    return result;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    HmacSigner copy = (HmacSigner) super.clone();
    if (!(this.hash instanceof ProviderHashAlgorithm)) {
      throw new CloneNotSupportedException("The hash algorithm cannot be copied.");
    }
    copy.hash = (AbstractByteTransform) ((ProviderHashAlgorithm) this.hash).clone();
    copy.outputBuffer = this.outputBuffer.clone();
    return copy;
  }
}
