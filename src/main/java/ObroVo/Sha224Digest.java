package ObroVo;

/**
 * The SHA-224 hash algorithm (the JDK's MessageDigest).
 */
public class Sha224Digest extends ProviderHashAlgorithm {

  public Sha224Digest() {
    super("SHA-224", null);
  }
}
