package ObroVo;

/**
 * The MD5 hash algorithm (the JDK's MessageDigest).
 */
public class Md5Digest extends ProviderHashAlgorithm {

  public Md5Digest() {
    super("MD5", null);
  }
}
