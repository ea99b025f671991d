package ObroVo;

/**
 * The MD2 hash algorithm (the JDK's MessageDigest).
 */
public class Md2Digest extends ProviderHashAlgorithm {

  public Md2Digest() {
    super("MD2", null);
  }
}
