package ObroVo;

/**
 * The SHA-384 hash algorithm (the JDK's MessageDigest).
 */
public class Sha384Digest extends ProviderHashAlgorithm {

  public Sha384Digest() {
    super("SHA-384", null);
  }
}
