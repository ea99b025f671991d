package ObroVo;

/**
 * The SHA-256 hash algorithm (the JDK's MessageDigest).
 */
public class Sha256Digest extends ProviderHashAlgorithm {

  public Sha256Digest() {
    super("SHA-256", null);
  }
}
