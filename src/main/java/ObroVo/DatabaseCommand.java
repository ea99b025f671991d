package ObroVo;

/**
 * A command of the MySQL protocol that a client connection of the remoting server runs; it
 * logs through the server's query log and answers with a CommandResult.
 */
abstract class DatabaseCommand
{
  protected final ConnectionContext connection;
  /** The same connection, under the name some commands use. */
  protected final ConnectionContext session;
  protected final QueryLog queryLog;
  protected final SettingKeys settings;

  protected DatabaseCommand(ConnectionContext connection, QueryLog queryLog)
  {
    this.connection = connection;
    this.session = connection;
    this.queryLog = queryLog;
    this.settings = connection.getSettings();
  }

  public abstract CommandResult execute(CommandPacket command) throws Exception;
}
