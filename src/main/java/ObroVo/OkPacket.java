package ObroVo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The OK packet of the MySQL protocol: affected rows, last insert id, warnings and an
 * informational message.
 */
final class OkPacket
{
  private final long affectedRows;
  private final long lastInsertId;
  private final int warnings;
  private final String info;

  public OkPacket(long affectedRows, long lastInsertId)
  {
    this(affectedRows, lastInsertId, 0, null);
  }

  public OkPacket(long affectedRows, long lastInsertId, int warnings, String info)
  {
    this.affectedRows = affectedRows;
    this.lastInsertId = lastInsertId;
    this.warnings = warnings;
    this.info = info;
  }

  /** The payload, with header 0x00 (or 0xFE where it ends a result set) and the server status. */
  public byte[] toBytes(int status, boolean endOfResult)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(endOfResult ? 0xFE : 0x00);
    CommandResult.writeLength(out, affectedRows);
    CommandResult.writeLength(out, lastInsertId);
    CommandResult.writeInt(out, status, 2);
    CommandResult.writeInt(out, warnings, 2);
    if (info != null)
    {
      byte[] text = info.getBytes(StandardCharsets.UTF_8);
      out.write(text, 0, text.length);
    }
    return out.toByteArray();
  }
}
