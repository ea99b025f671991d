package ObroVo;

/**
 * The state of one client connection of the remoting server: its id (the source of its log
 * lines), the server, the user that signed in, the current database, the server status flags
 * and the statements the client prepared.
 */
class ConnectionContext
{
  /** The largest column length the protocol's column definitions can state. */
  private static final int MAX_COLUMN_LENGTH = Integer.MAX_VALUE;

  public SchemaProvider database;
  public AbstractNamedNode user;

  private final String id;
  private final RemotingServerBase server;
  private final SettingKeys settings;
  private final PreparedStatementCache preparedStatements = new PreparedStatementCache();
  private int status = CommandResult.SERVER_STATUS_AUTOCOMMIT;

  public ConnectionContext(String id, RemotingServerBase server, SettingKeys settings)
  {
    this.id = id;
    this.server = server;
    this.settings = settings;
  }

  public String getId()
  {
    return id;
  }

  public String getThreadId()
  {
    return id;
  }

  public String getLogCategory()
  {
    return id;
  }

  public RemotingServerBase getServer()
  {
    return server;
  }

  public ServerCatalog getCatalog()
  {
    return server.catalog;
  }

  /** The connection's user and database (this context). */
  public ConnectionContext getContext()
  {
    return this;
  }

  public ConnectionContext getSession()
  {
    return this;
  }

  public boolean hasDatabase(String name)
  {
    return name != null && getCatalog().lookup(name) != null;
  }

  public SettingKeys getSettings()
  {
    return settings;
  }

  /** The largest column length sent to the client (SettingKeys.MAX_COLUMN_LENGTH). */
  public int getMaxLength()
  {
    int value = settings.getInt(SettingKeys.MAX_COLUMN_LENGTH, MAX_COLUMN_LENGTH);
    return value > 0 ? value : MAX_COLUMN_LENGTH;
  }

  public synchronized int getStatus()
  {
    return status;
  }

  public synchronized void setAutoCommit(boolean on)
  {
    status = on ? status | CommandResult.SERVER_STATUS_AUTOCOMMIT : status & ~CommandResult.SERVER_STATUS_AUTOCOMMIT;
  }

  public PreparedStatementCache getPreparedStatements()
  {
    return preparedStatements;
  }
}
