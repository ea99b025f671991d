package ObroVo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * A hash algorithm run by the java.security.MessageDigest of a JCE provider (the default
 * providers when provider is null). Names such as sha1, sha-256, sha512/224 or sha3_256 are
 * mapped to the standard JCE names.
 */
class ProviderHashAlgorithm extends AbstractByteTransform implements Cloneable {
  private MessageDigest digest;

  ProviderHashAlgorithm(String algorithm, String provider) {
    String name = jceName(algorithm);
    try {
      this.digest = provider == null ? MessageDigest.getInstance(name) : MessageDigest.getInstance(name, provider);
    }
    catch (NoSuchAlgorithmException | NoSuchProviderException e) {
      throw new ProtocolException("Could not create hash algorithm: \"" + algorithm + "\" not supported.");
    }
    this.outputOffset = this.digest.getDigestLength() * 8;
  }

  /**
   * The JCE name of a hash algorithm name.
   */
  static String jceName(String algorithm) {
    String n = algorithm.toLowerCase().replace('_', '-');
    if (n.startsWith("sha3-")) {
      return n.toUpperCase();
    }
    if (n.startsWith("sha") && !n.startsWith("sha-")) {
      n = "sha-" + n.substring(3);
    }
    if (n.equals("sha-1") || n.equals("sha-224") || n.equals("sha-256") || n.equals("sha-384") || n.equals("sha-512")
        || n.equals("sha-512/224") || n.equals("sha-512/256")) {
      return n.toUpperCase();
    }
    if (n.equals("md5") || n.equals("md2")) {
      return n.toUpperCase();
    }
    return algorithm;
  }

  @Override
  public void reset() {
    this.digest.reset();
  }

  @Override
  protected void processBytes(byte[] input, int inputOffset, int byteLength) {
    this.digest.update(input, inputOffset, byteLength);
  }

  @Override
  protected byte[] flushOutput() {
    return this.digest.digest();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    ProviderHashAlgorithm copy = (ProviderHashAlgorithm) super.clone();
    copy.digest = (MessageDigest) this.digest.clone();
    copy.outputBuffer = this.outputBuffer.clone();
    return copy;
  }
}
