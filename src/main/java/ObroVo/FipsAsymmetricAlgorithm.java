package ObroVo;

/**
 * An asymmetric algorithm (dsa, ecdsa, ecdh, rsa) of the FIPS provider, with its legal key sizes
 * in bits and its default key size.
 */
class FipsAsymmetricAlgorithm extends SlotHolder {
  private final String algorithm;

  FipsAsymmetricAlgorithm(String algorithm) throws CryptoException {
    this.algorithm = algorithm.toLowerCase();
    if (this.algorithm.equals("rsa")) {
      this.legalKeySizes = new KeySizes[] {new KeySizes(2048, 16384, 1024)};
      this.keySizeBits = 2048;
    }
    else if (this.algorithm.equals("dsa")) {
      this.legalKeySizes = new KeySizes[] {new KeySizes(1024, 3072, 1024)};
      this.keySizeBits = 2048;
    }
    else if (this.algorithm.equals("ecdsa") || this.algorithm.equals("ecdh")) {
      this.legalKeySizes = new KeySizes[] {new KeySizes(256, 256, 0), new KeySizes(384, 384, 0), new KeySizes(521, 521, 0)};
      this.keySizeBits = 256;
    }
    else {
      throw new CryptoException("Could not create asymmetric algorithm: \"" + algorithm + "\" not supported.");
    }
  }

  public String getAlgorithm() {
    return this.algorithm;
  }
}
