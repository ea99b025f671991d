package ObroVo;

public class Sha224Hmac extends HmacSigner {
  public Sha224Hmac() throws ProtocolException {
    this(null);
  }

  public Sha224Hmac(byte[] key) throws ProtocolException {
    super("SHA224", key);
  }
}
