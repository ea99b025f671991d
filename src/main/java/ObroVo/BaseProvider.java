package ObroVo;

/**
 * Opens the databases of a remoting server: it connects to a database's connection string
 * through the driver of the server's configuration and hands the engine connection's tables out
 * as a ValueHolder. The engine connection is kept with the database, which the catalog closes
 * when the server stops.
 */
class BaseProvider
{
  protected final ServerCatalog catalog;
  protected final RemotingConfig config;

  public BaseProvider(ServerCatalog catalog, RemotingConfig config)
  {
    this.catalog = catalog;
    this.config = config;
  }

  public ValueHolder openTables(SchemaProvider database) throws Exception
  {
    CoreConnection connection = database.getConnection();
    if (connection == null)
    {
      RemotingDriver driver = config.getDriver();
      if (driver == null)
      {
        throw new ConnectorException2("Provider", "No driver is set to open the databases with.");
      }
      connection = driver.connect(database.getConnectionString());
      database.setConnection(connection);
    }
    return new ConnectionAdapter(connection, database.getName(), database.getConnectionString());
  }
}
