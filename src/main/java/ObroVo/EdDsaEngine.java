package ObroVo;

/**
 * An engine that signs with an elliptic curve key (EdDSA or ECDSA) and derives shared secrets
 * from it.
 */
public interface EdDsaEngine {
  void init(EcKeyPair key) throws CryptoException;

  /**
   * Forgets the key.
   */
  void clear();

  EcKeyPair getKey();

  /**
   * Selects the signature variant (0 DER, 1 r||s for ECDSA).
   */
  void setVariant(int variant);

  byte[] sign(byte[] data) throws CryptoException;

  boolean verify(byte[] data, byte[] signature) throws CryptoException;

  byte[] signWithContext(byte[] data, boolean preHash, byte[] context) throws CryptoException;

  boolean verifyWithContext(byte[] data, byte[] signature, boolean preHash, byte[] context) throws CryptoException;

  byte[] deriveSecret(EcKeyPair otherKey, int version, byte[] label, byte[] context, byte[] additional) throws CryptoException;

  byte[] deriveSecretKdf(EcKeyPair otherKey, String hashAlgorithm, byte[] label, byte[] additionalInfo, byte[] protocolInfo, byte[] salt, byte[] info) throws CryptoException;
}
