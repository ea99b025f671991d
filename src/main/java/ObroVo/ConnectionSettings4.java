/*
 * Holds immutable connection settings: server, database, credentials, an integrated-security flag
 * and a data source. It also keeps a list of option strings that answers property lookups through
 * NameValueLists. Copies build a new instance but reuse the same options list object.
 */
package ObroVo;

import java.util.List;

public final class ConnectionSettings4
  implements PropertyProvider
{
  private final String serverName;
  private final String databaseName;
  private final String userName;
  private final String password;
  private final String dataSource;
  private final boolean integratedSecurity;
  private final List<String> options;
  
  public ConnectionSettings4(String serverName, String databaseName, String userName, String password, String dataSource, List<String> options)
  {
    // Defaults integratedSecurity to false. In the full constructor the boolean comes before
    // dataSource, not after password's neighbour dataSource.
    this(serverName, databaseName, userName, password, false, dataSource, options);
  }
  
  public ConnectionSettings4(String serverName, String databaseName, String userName, String password, boolean integratedSecurity, String dataSource, List<String> options)
  {
    this.serverName = serverName;
    this.databaseName = databaseName;
    this.userName = userName;
    this.password = password;
    this.integratedSecurity = integratedSecurity;
    this.dataSource = dataSource;
    this.options = options;
  }
  
  /**
   * Takes every connection field from the arguments and only the options list from settings, so
   * property lookups on the result match those on settings.
   */
  public static ConnectionSettings4 copyWith(ConnectionSettings4 settings, String serverName, String databaseName, String userName, String password, boolean integratedSecurity, String dataSource)
  {
    return new ConnectionSettings4(serverName, databaseName, userName, password, integratedSecurity, dataSource, settings.options);
  }
  
  public String getServerName()
  {
    return this.serverName;
  }
  
  public String getDatabaseName()
  {
    return this.databaseName;
  }
  
  public String getUserName()
  {
    return this.userName;
  }
  
  public String getPassword()
  {
    return this.password;
  }
  
  public boolean isIntegratedSecurity()
  {
    return this.integratedSecurity;
  }
  
  public String getDataSource()
  {
    return this.dataSource;
  }
  
  @Override
  public String getProperty(String option)
  {
    // Looked up from the stored option strings through NameValueLists on each call; no result is
    // kept here.
    return NameValueLists.lookupValue(this.options, option);
  }
  
  @Override
  public String[] getPropertyNames()
  {
    return NameValueLists.keysOf(this.options);
  }
  
  public ConnectionSettings4 copy()
  {
    return new ConnectionSettings4(this.serverName, this.databaseName, this.userName, this.password, this.integratedSecurity, this.dataSource, this.options);
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    // Does not call Object.clone. It returns copy(), so the options list is shared with the
    // original and the declared exception is never thrown by this body.
    return copy();
  }
}
