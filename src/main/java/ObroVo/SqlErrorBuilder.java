package ObroVo;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.util.Map;

/**
 * Builds the SQLClientInfoException for connection properties that were refused: the message, the
 * general SQL state HY000 and, per property name, why it was refused. The source, the part that
 * refused them (for example "Connection"), is not part of the exception.
 */
class SqlErrorBuilder
{
  private final String message;
  private final Map<String, ClientInfoStatus> failedProperties;
  private final Throwable cause;

  public SqlErrorBuilder(String source, String message, Map<String, ClientInfoStatus> failedProperties, Throwable cause)
  {
    this.message = message;
    this.failedProperties = failedProperties;
    this.cause = cause;
  }

  public SQLClientInfoException build()
  {
    return new SQLClientInfoException(this.message, "HY000", this.failedProperties, this.cause);
  }
}
