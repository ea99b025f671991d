package ObroVo;

/**
 * Base of the authenticated block cipher modes (CcmCipher) with the parameters of one operation.
 */
public abstract class AuthenticatedCipher {

  /**
   * Key, nonce, additional authenticated data and tag of one operation; tag is filled on
   * encryption and checked on decryption, over its first tagLength bytes.
   */
  public static class Params {
    public byte[] key;
    public byte[] nonce;
    public byte[] associatedData;
    public byte[] tag;
    public int tagLength;
  }
}
