package ObroVo;

/**
 * The SHA-512/224 hash algorithm (the JDK's MessageDigest).
 */
public class Sha512t224Digest extends ProviderHashAlgorithm {

  public Sha512t224Digest() {
    super("SHA-512/224", null);
  }
}
