package ObroVo;

/**
 * MAC engine of provider 0: HMAC over the library's hash algorithms (hmacmd5, hmacsha1,
 * hmacsha224, hmacsha256, hmacsha384, hmacsha512, hmacripemd160), fed block by block.
 */
public class DefaultMacEngine implements BinaryStore {
  private HmacSigner mac;
  private byte[] result = new byte[0];

  @Override
  public void write(String algorithm, byte[] key) throws CryptoException {
    String n = algorithm.toLowerCase().replace("-", "");
    if (!n.startsWith("hmac")) {
      throw new CryptoException("Could not create keyed hash algorithm: \"" + algorithm + "\" not supported.");
    }
    this.mac = new HmacSigner(n.substring(4), key);
  }

  @Override
  public void writeBlock(byte[] block, boolean last) throws CryptoException {
    this.mac.update(block, 0, block.length);
    if (last) {
      this.result = this.mac.getDigest();
    }
  }

  @Override
  public void flush() throws CryptoException {
    this.mac.reset();
  }

  @Override
  public byte[] read() {
    return this.result;
  }
}
