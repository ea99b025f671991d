package ObroVo;

/**
 * The SHA-512/256 hash algorithm (the JDK's MessageDigest).
 */
public class Sha512t256Digest extends ProviderHashAlgorithm {

  public Sha512t256Digest() {
    super("SHA-512/256", null);
  }
}
