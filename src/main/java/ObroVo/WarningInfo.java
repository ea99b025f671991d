package ObroVo;

/**
 * One warning that a connection collected while it ran a statement: message, SQL state, vendor
 * code and cause. SqlExceptions.chainWarnings turns a list of them into SQLWarnings.
 */
public class WarningInfo
{
  private final String message;
  private final String sqlState;
  private final int vendorCode;
  private final Throwable cause;

  public WarningInfo(String message, String sqlState, int vendorCode, Throwable cause)
  {
    this.message = message;
    this.sqlState = sqlState;
    this.vendorCode = vendorCode;
    this.cause = cause;
  }

  public String getMessage()
  {
    return this.message;
  }

  public String getSqlState()
  {
    return this.sqlState;
  }

  public int getVendorCode()
  {
    return this.vendorCode;
  }

  public Throwable getCause()
  {
    return this.cause;
  }
}
