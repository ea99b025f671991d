package ObroVo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * An error of the MySQL protocol: the error number, the SQLSTATE and the message, written as
 * an ERR packet.
 */
final class ServerError
{
  /** ER_UNKNOWN_COM_ERROR: a command the server does not know. */
  public static final ServerError NOT_SUPPORTED = new ServerError(1047, "08S01", "Unknown command");
  /** ER_ACCESS_DENIED_ERROR. */
  public static final ServerError ACCESS_DENIED = new ServerError(1045, "28000", "Access denied");

  private final int code;
  private final String sqlState;
  private final String message;

  public ServerError(int code, String sqlState, String message)
  {
    this.code = code;
    this.sqlState = sqlState;
    this.message = message;
  }

  /** The same error with another message. */
  public ServerError withMessage(String text)
  {
    return new ServerError(code, sqlState, text);
  }

  public int getCode()
  {
    return code;
  }

  public String getSqlState()
  {
    return sqlState;
  }

  public String getMessage()
  {
    return message;
  }

  public byte[] toBytes()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(0xFF);
    CommandResult.writeInt(out, code, 2);
    byte[] state = ("#" + sqlState).getBytes(StandardCharsets.US_ASCII);
    out.write(state, 0, state.length);
    byte[] text = (message == null ? "" : message).getBytes(StandardCharsets.UTF_8);
    out.write(text, 0, text.length);
    return out.toByteArray();
  }
}
