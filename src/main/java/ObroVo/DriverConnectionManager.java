/*
 * Hands out database connection adapters, reusing one per distinct connection string and property
 * set. getConnection builds a cache key, returns the cached adapter for it, or calls createDriver,
 * commits the new adapter and stores it. createDriver picks the adapter class by testing the URL
 * against each adapter's static check in a fixed order. closeAll rolls back, closes and forgets
 * every cached adapter. The cache is shared by all callers and every access to it is synchronized
 * on the table.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Creates driver adapters for connection strings and caches the connections.
 *
 */
public class DriverConnectionManager  {

  // connection and driver class name pairs
  private static final String[] knownDriverClasses = {
      "com.microsoft.sqlserver.jdbc.SQLServerConnection", "com.microsoft.sqlserver.jdbc.SQLServerDriver",
      "oracle.jdbc.OracleConnection", "oracle.jdbc.OracleDriver",
      "oracle.jdbc.OracleConnection", "oracle.jdbc.OracleDriver",
      "oracle.jdbc.driver.OracleConnection", "oracle.jdbc.driver.OracleDriver",
      "oracle.jdbc.OracleConnection", "oracle.jdbc.OracleDriver",
      "org.sqlite.Conn", "org.sqlite.JDBC",
      "cdata.jdbc.mysql.MySQLConnection", "cdata.jdbc.mysql.MySQLDriver",
      "cdata.jdbc.mariadb.MariaDBConnection", "cdata.jdbc.mariadb.MariaDBDriver",
      "cdata.jdbc.azuresynapse.AzureSynapseConnection", "cdata.jdbc.azuresynapse.AzureSynapseDriver",
      "cdata.jdbc.alloydb.AlloyDBConnection", "cdata.jdbc.alloydb.AlloyDBDriver",
      "cdata.jdbc.singlestore.SingleStoreConnection", "cdata.jdbc.singlestore.SingleStoreDriver",
      "cdata.jdbc.postgresql.PostgreSQLConnection", "cdata.jdbc.postgresql.PostgreSQLDriver",
      "cdata.jdbc.redshift.RedshiftConnection", "cdata.jdbc.redshift.RedshiftDriver",
      "com.ibm.db2.jcc.DB2Connection", "com.ibm.db2.jcc.DB2Driver",
      "cdata.jdbc.db2.DB2Connection", "cdata.jdbc.db2.DB2Driver",
      "com.vertica.jdbc.Driver.VerticaConnection", "com.vertica.jdbc.Driver",
      "sap.jdbc4.sqlanywhere.IConnection", "sap.jdbc4.sqlanywhere.IDriver",
      "cdata.jdbc.apachekafka.ApacheKafkaConnection", "cdata.jdbc.apachekafka.ApacheKafkaDriver",
      "cdata.jdbc.googlebigquery.GoogleBigQueryConnection", "cdata.jdbc.googlebigquery.GoogleBigQueryDriver",
      "org.apache.derby.jdbc.EmbeddedConnection", "org.apache.derby.jdbc.EmbeddedDriver",
      "org.apache.derby.impl.jdbc.EmbedConnection", "org.apache.derby.jdbc.EmbeddedDriver",
      "org.mariadb.jdbc.MariaDbConnection", "org.mariadb.jdbc.Driver",
      "com.ibm.as400.access.AS400JDBCConnection", "com.ibm.as400.access.AS400JDBCDriver"};

  /**
   * Keyed by buildCacheKey output; callers with the same string and properties share a single
   * adapter instance.
   */
  private Hashtable<String, DatabaseConnection> connectionCache = new Hashtable<String, DatabaseConnection>();

  /**
   * Passed into every CrmConnectionProperties that createDriver builds.
   */
  protected MetadataSource environment;

  public DriverConnectionManager(MetadataSource env) {
    environment = env;
  }

  /**
   * The key is computed before createDriver runs, so it reflects the properties as the caller
   * passed them in.
   */
  public DatabaseConnection getConnection(String connectionString, Hashtable connectionProperties) throws Exception {
    String connectionId = buildCacheKey(connectionString, connectionProperties);
    DatabaseConnection connection = null;

    // Holding the lock across lookup, creation and insert means two threads with the same key
    // cannot both create an adapter.
    synchronized (connectionCache) {
      if (connectionCache.containsKey(connectionId)) {
        connection = connectionCache.get(connectionId);
      } else {
        // If creation or the commit throws, nothing is stored, so the next call tries again.
        connection = createDriver(connectionString, connectionProperties);
        connection.commit();
        connectionCache.put(connectionId, connection);
      }
    }
    return connection;
  }

  /**
   * The first check that accepts the URL decides the adapter, so moving a branch can change which
   * adapter a URL gets. The caller's Hashtable p is modified in place when the driver or
   * identifier-case settings are added.
   */
  public DatabaseConnection createDriver(String url, Hashtable p) {
    BaseJdbcDriver answer = null;
    // The adapters read the driver name or URL from the driver setting.
    if (url != null && !p.containsKey("driver")) {
      // An explicit driver entry in p is kept and not overwritten by the URL.
      p.put("driver", url);
    }
    CrmConnectionProperties connectionProperties = new CrmConnectionProperties(p, environment);

    if (MsSqlServerAdapter.acceptsUrl(url)) {
      answer = new MsSqlServerAdapter(connectionProperties);
    } else if (UpperCaseAdapter.isOracleDriver(url)) {
      // CrmConnectionProperties was already built from p, so after adding the default it has to be
      // rebuilt for the new entry to take effect; a value supplied by the caller is left alone.
      if (!p.containsKey("storesuppercaseidentifiers")) {
        p.put("storesuppercaseidentifiers", "true");
        connectionProperties = new CrmConnectionProperties(p, environment);
      }
      answer = new UpperCaseAdapter(connectionProperties, url);
    } else if (H2Adapter.isSqliteUrl(url)) {
      answer = new H2Adapter(connectionProperties);
    } else if (DerbyAdapter.acceptsUrl(url)) {
      answer = new DerbyAdapter(connectionProperties);
    } else if (MySqlAdapter.acceptsUrl(url)) {
      answer = new MySqlAdapter(connectionProperties);
    } else if (SqliteAdapter.isRedshiftUrl(url)) {
      answer = new SqliteAdapter(connectionProperties);
    } else if (PostgresAdapter.acceptsUrl(url)) {
      answer = new PostgresAdapter(connectionProperties);
    } else if (PostgreSQLConnector.isPostgreSqlDriverName(url)) {
      answer = new PostgreSQLConnector(connectionProperties);
    } else if (DB2Adapter.acceptsUrl(url)) {
      answer = new DB2Adapter(connectionProperties);
    } else if (VerticaAdapter.isInformix(url)) {
      answer = new VerticaAdapter(connectionProperties);
    } else if (DB2Adapter.acceptsLegacyUrl(url)) {
      answer = new DB2Adapter(connectionProperties, true);
    } else if (AccessDatabaseDriver.isOdbcOrSqliteDriver(url)) {
      answer = new AccessDatabaseDriver(connectionProperties);
    } else if (MariaDbAdapter.acceptsUrl(url)) {
      answer = new MariaDbAdapter(connectionProperties);
    } else if (SingleStoreAdapter.acceptsUrl(url)) {
      answer = new SingleStoreAdapter(connectionProperties);
    } else if (StringUtils.isDriver(url, "cdata.jdbc.snowflake.SnowflakeDriver")) {
      answer = new SnowflakeAdapter(connectionProperties);
    } else if (SynapseDialect.isSynapseUrl(url)) {
      answer = new SynapseDialect(connectionProperties);
    } else if (MariaDbDataAccess.isMariaDbDriver(url)) {
      answer = new MariaDbDataAccess(connectionProperties);
    } else if (OracleDriverAdapter.isOciDriver(url)) {
      answer = new OracleDriverAdapter(connectionProperties);
    } else if (GoogleBigQueryDialect.accepts(url)) {
      answer = new GoogleBigQueryDialect(connectionProperties);
    } else if (KafkaAdapter.isTeradataDriver(url)) {
      answer = new KafkaAdapter(connectionProperties);
    } else if (DatabricksSqlDialect.isDatabricks(url)) {
      answer = new DatabricksSqlDialect(connectionProperties);
    } else if (SalesforceDialect.isSalesforceDriver(url)) {
      answer = new SalesforceDialect(connectionProperties);
    } else if (SynapseDialect.isSynapseUrl(url)) {
      answer = new SynapseDialect(connectionProperties);
    } else if (SqlServerAdapter.acceptsUrl(url)) {
      answer = new SqlServerAdapter(connectionProperties);
    } else if (ApacheDerbyAdapter.acceptsUrl(url)) {
      answer = new ApacheDerbyAdapter(connectionProperties);
    } else if (KafkaDriver.acceptsUrl(url)) {
      answer = new KafkaDriver(connectionProperties);
    } else if (GoogleBigQueryDialect.accepts(url)) {
      answer = new GoogleBigQueryDialect(connectionProperties);
    } else if (AlloyDbDriver.acceptsUrl(url)) {
      answer = new AlloyDbDriver(connectionProperties);
    } else if (url.startsWith("cdata.jdbc.")) { // generic client driver
      answer = new BaseDialect(connectionProperties);
    } else if (CustomDriverLoader.acceptsUrl(url)) {
      answer = CustomDriverLoader.createDriver(connectionProperties);
    } else { // generic driver
      answer = new GenericJdbcAdapter(connectionProperties);
    }
    return answer;
  }

  /**
   * Each connection is tried independently: failures in rollback or close are ignored, so one
   * broken connection does not keep the rest from being closed.
   */
  public void closeAll() throws Exception {
    synchronized (connectionCache) {
      Enumeration keys = connectionCache.keys();

      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        MetadataConnection connection = connectionCache.get(key);

        // Rolls back before closing so that uncommitted work is discarded rather than left to the
        // driver's close behaviour.
        try {
          connection.rollback();
        } catch (Exception e) {
        }
        try {
          connection.close();
        } catch (Exception e) {
        }
      }
      // Emptied only after the loop, so enumerating the keys is not disturbed by removal.
      connectionCache.clear();
    }
  }

  /**
   * Joins the connection string and the property pairs into one string. For example, "jdbc:x" with
   * {user=a, pwd=b} gives "jdbc:x;pwd='b';user='a';" before normalization, assuming
   * StringUtils.sorted orders the names. Property values are cast to String, so a non-String value
   * throws ClassCastException here.
   */
  private static String buildCacheKey(String connectionString, Hashtable p) {
    StringBuilder s = new StringBuilder();

    if (!StringUtils.isEmpty(connectionString)) {
      s.append(connectionString);
    }

    StringBuilder props = new StringBuilder();

    if (p != null) {
      List keys = new ArrayList();
      Enumeration pkeys = p.keys();

      while (pkeys.hasMoreElements()) {
        keys.add((String) pkeys.nextElement());
      }
      // Names go through StringUtils.sorted before they are appended, so that the key does not
      // depend on the Hashtable's enumeration order.
      String[] knownNames = StringUtils.sorted((String[]) keys.toArray(new String[keys.size()]));

      for (String name : knownNames) {
        props.append(name).append("='").append((String) p.get(name)).append("';");
      }
    }

    // The separator is added only when both parts are present, so a null or empty connection
    // string produces just the property list.
    if (props.length() > 0) {
      if (s.length() > 0) {
        s.append(";");
      }
      s.append(props.toString());
    }

    return StringUtils.normalize(s.toString());
  }
}
