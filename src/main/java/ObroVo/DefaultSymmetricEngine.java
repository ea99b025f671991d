package ObroVo;

/**
 * Symmetric engine of provider 0: the library's own AES/Rijndael, CAST-128 and XXTEA algorithms,
 * and the JCE providers for the others (see JceSymmetricEngine).
 */
public class DefaultSymmetricEngine extends JceSymmetricEngine {

  @Override
  protected GcmEngine createEngine(String name) throws CryptoException {
    if (name.equals("aes") || name.equals("rijndael")) {
      return new AesCore();
    }
    if (name.equals("cast5") || name.equals("cast128")) {
      return new BlockCipherSpec();
    }
    if (name.equals("xxtea") || name.equals("correctedblocktea")) {
      return new Block128Cipher();
    }
    return super.createEngine(name);
  }
}
