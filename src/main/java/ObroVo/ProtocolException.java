package ObroVo;

/**
 * Unchecked error of a crypto transform or a protocol step, with the numeric error code of the
 * component library (0 when none is given).
 */
public class ProtocolException extends AsnException {

  public ProtocolException(String message) {
    super(0, message);
  }

  public ProtocolException(int code, String message) {
    super(code, message);
  }
}
