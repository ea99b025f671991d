package ObroVo;

import java.util.Collections;
import java.util.List;

/**
 * Acknowledges a command that needs no work (COM_PING, COM_SLEEP, COM_RESET_CONNECTION, ...)
 * with an OK packet; with reset, the connection first goes back to the database the settings
 * name (SettingKeys.DATABASE) and drops its prepared statements.
 */
final class AcknowledgeResult extends CommandResult
{
  private final ConnectionContext connection;
  private final SettingKeys settings;
  private final boolean reset;

  public AcknowledgeResult(ConnectionContext connection, SettingKeys settings, boolean reset)
  {
    this.connection = connection;
    this.settings = settings;
    this.reset = reset;
  }

  @Override
  public List<byte[]> toPackets()
  {
    if (reset)
    {
      String database = settings == null ? null : settings.get(SettingKeys.DATABASE);
      connection.database = connection.hasDatabase(database) ? connection.getCatalog().lookup(database) : null;
      connection.getPreparedStatements().clear();
    }
    return Collections.singletonList(new OkPacket(0, 0).toBytes(connection.getStatus(), false));
  }
}
