package ObroVo;

/**
 * Raised when a line writer cannot complete its output.
 */
public class WriteException extends Exception {
  public WriteException(String message) {
    super(message);
  }
}
