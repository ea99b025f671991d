package ObroVo;

/**
 * EdDSA and ECDSA engine outside FIPS mode, on the JDK's default providers (see SignatureEngine).
 */
public class DefaultEdDsaEngine implements EdDsaEngine {
  private final SignatureEngine engine = new SignatureEngine("EdDSA", null);
  private EcKeyPair key = new EcKeyPair();

  @Override
  public void init(EcKeyPair key) {
    this.engine.init(key);
    this.key = key;
  }

  @Override
  public void clear() {
    this.engine.reset();
  }

  @Override
  public EcKeyPair getKey() {
    return this.key;
  }

  /**
   * A new key pair, with its private value, on the curve type.
   */
  public EcKeyPair generateKey(int curveType) {
    this.engine.setKeySize(curveType);
    return (EcKeyPair) this.engine.generateKeyPair(true);
  }

  @Override
  public void setVariant(int variant) {
    this.engine.setStrength(variant);
  }

  @Override
  public byte[] sign(byte[] data) {
    return this.engine.sign(data, "");
  }

  @Override
  public boolean verify(byte[] data, byte[] signature) {
    return this.engine.verify(signature, "", data);
  }

  @Override
  public byte[] signWithContext(byte[] data, boolean preHash, byte[] context) {
    return this.engine.signWithContext(data, preHash, context);
  }

  @Override
  public boolean verifyWithContext(byte[] data, byte[] signature, boolean preHash, byte[] context) {
    return this.engine.verifyWithContext(data, signature, preHash, context);
  }

  @Override
  public byte[] deriveSecret(EcKeyPair otherKey, int version, byte[] label, byte[] context, byte[] additional) {
    return this.engine.deriveSecret(otherKey, version, label, context, additional);
  }

  @Override
  public byte[] deriveSecretKdf(EcKeyPair otherKey, String hashAlgorithm, byte[] label, byte[] additionalInfo, byte[] protocolInfo, byte[] salt, byte[] info) {
    return this.engine.deriveSecretWithLabel(otherKey, hashAlgorithm, label, additionalInfo, protocolInfo, salt, info);
  }
}
