package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Makes the connections of the hosts that load the driver ("JDBC Driver" for DynamicsCRMDriver,
 * "JDBC" for the connection dialog): a Connector over the settings of the connection string and
 * the properties given with it. A connection string may also name a connection that the
 * application keeps (its ConnectionResolver finds it by name); the settings of that connection
 * are then the base that the given ones add to.
 */
public class PluginRegistry
{
  private static final PluginRegistry INSTANCE = new PluginRegistry();

  private volatile ConnectionResolver resolver;

  public static PluginRegistry getInstance()
  {
    return INSTANCE;
  }

  public void setResolver(ConnectionResolver resolver)
  {
    this.resolver = resolver;
  }

  /** The connection that the application keeps under this name, or null. */
  public Connector lookup(String name)
  {
    ConnectionResolver current = this.resolver;
    return current == null || name == null ? null : current.findByName(name);
  }

  /**
   * A connection for the host from a connection string and the settings taken from it and from
   * the caller's properties (keys in lower case). It is not open yet.
   */
  public Connector createConnector(String host, String connectionString, Hashtable settings) throws Exception
  {
    Hashtable merged = new Hashtable();
    Connector named = lookup(connectionString);
    if (named != null)
      merged.putAll(named.getConnectionSettings());
    if (settings != null)
      merged.putAll(settings);
    return new Connector(host, connectionString, merged);
  }

  /** A connection for the host from a connection string alone, with its keys as connect keeps them. */
  public Connector getConnection(String host, String connectionString) throws Exception
  {
    Hashtable settings = new Hashtable();
    Hashtable parsed = ConnectionHelper.parseSettings(connectionString);
    for (Enumeration en = parsed.keys(); en.hasMoreElements(); )
    {
      String key = (String) en.nextElement();
      String name = key.replace(" ", "").toLowerCase();
      if (!name.startsWith("_persist_"))
        name = name.replace("_", "");
      settings.put(name, ((String) parsed.get(key)).trim());
    }
    return createConnector(host, connectionString, settings);
  }
}
