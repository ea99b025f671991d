package ObroVo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A command packet of the MySQL client/server protocol, read from its payload: the command
 * byte, then the text argument (COM_INIT_DB, COM_QUERY, the table of COM_FIELD_LIST with its
 * column wildcard after a 0 byte) or, for the prepared statement commands, the statement id,
 * the parameter id and the data.
 */
final class CommandPacket
{
  public static final int COM_FIELD_LIST = 0x04;
  public static final int COM_STMT_SEND_LONG_DATA = 0x18;

  private static final String[] NAMES = { "COM_SLEEP", "COM_QUIT", "COM_INIT_DB", "COM_QUERY", "COM_FIELD_LIST",
    "COM_CREATE_DB", "COM_DROP_DB", "COM_REFRESH", "COM_SHUTDOWN", "COM_STATISTICS", "COM_PROCESS_INFO", "COM_CONNECT",
    "COM_PROCESS_KILL", "COM_DEBUG", "COM_PING", "COM_TIME", "COM_DELAYED_INSERT", "COM_CHANGE_USER", "COM_BINLOG_DUMP",
    "COM_TABLE_DUMP", "COM_CONNECT_OUT", "COM_REGISTER_SLAVE", "COM_STMT_PREPARE", "COM_STMT_EXECUTE",
    "COM_STMT_SEND_LONG_DATA", "COM_STMT_CLOSE", "COM_STMT_RESET", "COM_SET_OPTION", "COM_STMT_FETCH", "COM_DAEMON",
    "COM_BINLOG_DUMP_GTID", "COM_RESET_CONNECTION" };

  private final byte[] payload;

  public CommandPacket(byte[] payload)
  {
    if (payload == null || payload.length == 0)
    {
      throw new IllegalArgumentException("A command packet has at least the command byte.");
    }
    this.payload = payload;
  }

  /** The name of a command, e.g. COM_QUERY. */
  public static String commandName(int command)
  {
    return command >= 0 && command < NAMES.length ? NAMES[command] : "COM_" + command;
  }

  public int getCommand()
  {
    return payload[0] & 0xFF;
  }

  /** The text after the command byte; for COM_FIELD_LIST the table, up to its 0 byte. */
  public String getArgument()
  {
    int end = payload.length;
    if (getCommand() == COM_FIELD_LIST)
    {
      for (int i = 1; i < payload.length; i++)
      {
        if (payload[i] == 0)
        {
          end = i;
          break;
        }
      }
    }
    return new String(payload, 1, end - 1, StandardCharsets.UTF_8);
  }

  /** The column wildcard of COM_FIELD_LIST (after the table's 0 byte), or null. */
  public String getWildcard()
  {
    String table = getArgument();
    int start = 1 + table.getBytes(StandardCharsets.UTF_8).length + 1;
    return getCommand() != COM_FIELD_LIST || start >= payload.length ? null
        : new String(payload, start, payload.length - start, StandardCharsets.UTF_8);
  }

  /** The statement id of a prepared statement command (4 bytes after the command byte). */
  public long getId()
  {
    return readInt(1, 4);
  }

  /** The parameter id of COM_STMT_SEND_LONG_DATA (2 bytes after the statement id). */
  public int getParameterId()
  {
    return (int) readInt(5, 2);
  }

  /** The data of COM_STMT_SEND_LONG_DATA (after the parameter id). */
  public byte[] getData()
  {
    return payload.length <= 7 ? null : Arrays.copyOfRange(payload, 7, payload.length);
  }

  private long readInt(int offset, int bytes)
  {
    long value = 0;
    for (int i = 0; i < bytes && offset + i < payload.length; i++)
    {
      value |= (long) (payload[offset + i] & 0xFF) << (8 * i);
    }
    return value;
  }
}
