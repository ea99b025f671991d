package ObroVo;

/**
 * RSA engine outside FIPS mode: RSA of the JDK's default providers (see CipherEngine).
 */
public class DefaultRsaEngine implements RsaEngine {
  private final CipherEngine rsa = new CipherEngine("RSA", null);

  @Override
  public void setKey(HostKeySignature key) throws CryptoException {
    this.rsa.initialize(key);
  }

  @Override
  public void reset() {
    this.rsa.reset();
  }

  @Override
  public HostKeySignature getKey() {
    return this.rsa.getKey();
  }

  @Override
  public byte[] encrypt(byte[] data, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws CryptoException {
    return this.rsa.encrypt(data, oaep, label, oaepHash, mgfHash);
  }

  @Override
  public byte[] decrypt(byte[] data, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws CryptoException {
    return this.rsa.decrypt(data, oaep, label, oaepHash, mgfHash);
  }

  /**
   * Signs a hash.
   */
  @Override
  public byte[] digest(byte[] hash, String hashAlgorithm, boolean pss, String mgfHash, int saltLength) throws CryptoException {
    return this.rsa.encryptWithKey(hash, hashAlgorithm, pss, mgfHash, saltLength);
  }

  /**
   * Verifies the signature of a hash.
   */
  @Override
  public boolean verify(byte[] hash, byte[] signature, String hashAlgorithm, boolean pss, String mgfHash, int saltLength, boolean adjustLength) throws CryptoException {
    return this.rsa.verify(signature, hashAlgorithm, hash, pss, mgfHash, saltLength, adjustLength);
  }
}
