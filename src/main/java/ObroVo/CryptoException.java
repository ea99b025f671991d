package ObroVo;

/**
 * Checked exception of the cryptographic primitives: an unsupported algorithm, a bad key, IV or
 * parameter, or a failure of the underlying engine.
 */
public class CryptoException extends Exception {

  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(String message, Throwable cause) {
    super(message, cause);
  }
}
