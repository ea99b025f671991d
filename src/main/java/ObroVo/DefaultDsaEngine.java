package ObroVo;

/**
 * DSA engine outside FIPS mode, on the JDK's default providers (see SignatureEngine); the encoding
 * of a signature is 0 for DER and 1 for r||s.
 */
public class DefaultDsaEngine implements DsaEngine {
  private final SignatureEngine engine = new SignatureEngine("DSA", null);
  private DsaKey key = new DsaKey();

  @Override
  public void init(DsaKey key) {
    this.engine.init(key);
    this.key = key;
  }

  @Override
  public void reset() {
    this.engine.reset();
  }

  @Override
  public DsaKey getParameters() {
    return this.key;
  }

  /**
   * Signs the data with the hash algorithm.
   */
  @Override
  public byte[] encrypt(byte[] data, String hashAlgorithm, int encoding) {
    this.engine.setStrength(encoding);
    return this.engine.sign(data, hashAlgorithm);
  }

  @Override
  public boolean verify(byte[] data, byte[] signature, String hashAlgorithm) {
    return this.engine.verify(signature, hashAlgorithm, data);
  }
}
