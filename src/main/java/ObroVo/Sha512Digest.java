package ObroVo;

/**
 * The SHA-512 hash algorithm (the JDK's MessageDigest).
 */
public class Sha512Digest extends ProviderHashAlgorithm {

  public Sha512Digest() {
    super("SHA-512", null);
  }
}
