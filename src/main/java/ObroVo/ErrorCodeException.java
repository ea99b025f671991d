/*
 * An exception that carries an integer error code along with its message and optional cause.
 */
package ObroVo;

public class ErrorCodeException extends Exception
{
  private int errorCode;
  
  /**
   * Delegates with a null cause.
   */
  public ErrorCodeException(final int errorCode, final String message)
  {
    this(errorCode, message, null);
  }
  
  public ErrorCodeException(final int errorCode, final String message, final Throwable ex)
  {
    super(message, ex);
    this.errorCode = errorCode;
  }
}
