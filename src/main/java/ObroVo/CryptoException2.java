package ObroVo;

/**
 * Checked exception of a hash or other cryptographic helper that wraps the failure of the
 * underlying engine (an unsupported algorithm, for example).
 */
public class CryptoException2 extends CryptoException {

  public CryptoException2(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
