package ObroVo;

import java.util.Hashtable;

/**
 * The providers of a remoting server: the ones that open databases, by the provider name a
 * database is configured with, and the server's own system tables (variables, status, process
 * list, ...), by table name, which the INFORMATION_SCHEMA queries reach as custom tables.
 */
final class ProviderRegistry
{
  private final RemotingConfig config;
  private final Hashtable<String, BaseProvider> providers = new Hashtable<String, BaseProvider>();
  private final Hashtable<String, AbstractTableMetadataBuilder> tables = new Hashtable<String, AbstractTableMetadataBuilder>();

  public ProviderRegistry(RemotingConfig config)
  {
    this.config = config;
  }

  public void register(String name, BaseProvider provider)
  {
    providers.put(name.toLowerCase(), provider);
  }

  public BaseProvider find(String name)
  {
    return name == null ? null : providers.get(name.toLowerCase());
  }

  /** Adds a system table under its name. */
  public void addProvider(AbstractTableMetadataBuilder table)
  {
    tables.put(StringUtils.normalize(table.getName()), table);
  }

  /** The system tables by normalized name. */
  public Hashtable<String, AbstractTableMetadataBuilder> getCustomTables()
  {
    return tables;
  }

  /** Opens the tables of a database through the provider it is configured with. */
  public ValueHolder loadTables(SchemaProvider database) throws Exception
  {
    BaseProvider provider = find(database.getProviderName());
    if (provider == null)
    {
      throw new ConnectorException2("Provider", Messages.format("No provider named '{0}' is registered for the database '{1}'.",
          database.getProviderName(), database.getName()));
    }
    config.getLog().log(2, "Provider", Messages.format("Opening the database {0}.", database.getName()));
    return provider.openTables(database);
  }
}
