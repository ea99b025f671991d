package ObroVo;

import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * A database that the remoting server serves: its name, the provider that opens it and the
 * connection string it is opened with, the tables it was opened to (a ValueHolder) and the
 * privileges users were granted on it. A database opened through the driver also keeps the
 * engine connection behind its tables.
 */
class SchemaProvider implements TableAcl {
  /** setAccess levels: no access, read (select, show view, execute), read and write, all. */
  public static final int ACCESS_NONE = 0;
  public static final int ACCESS_READ = 1;
  public static final int ACCESS_WRITE = 2;
  public static final int ACCESS_ALL = 3;

  private final String name;
  private final String providerName;
  private final String connectionString;
  private ValueHolder tables;
  private CoreConnection connection;
  private final LinkedHashMap<String, PrivilegeMapping> grants = new LinkedHashMap<String, PrivilegeMapping>();

  public SchemaProvider(String name, String providerName, String connectionString) {
    this.name = name;
    this.providerName = providerName;
    this.connectionString = connectionString;
  }

  public String getName() {
    return name;
  }

  public String getProviderName() {
    return providerName;
  }

  public String getConnectionString() {
    return connectionString;
  }

  /** A setting of the connection string (name=value;...), or null. */
  public String getSetting(String key) {
    try {
      Hashtable settings = ConnectionHelper.parseSettings(connectionString == null ? "" : connectionString);
      for (Object k : settings.keySet()) {
        if (StringUtils.equalsIgnoreCase(key, (String) k)) {
          return (String) settings.get(k);
        }
      }
    }
    catch (Exception ex) {
      // a string that cannot be read has no settings
    }
    return null;
  }

  public ValueHolder getTables() {
    return tables;
  }

  public void setTables(ValueHolder value) {
    this.tables = value;
  }

  public CoreConnection getConnection() {
    return connection;
  }

  public void setConnection(CoreConnection value) {
    this.connection = value;
  }

  /** Sets what a user may do on this database (ACCESS_NONE to ACCESS_ALL). */
  public synchronized void setAccess(String user, int level) throws Exception {
    if (level <= ACCESS_NONE) {
      grants.remove(user);
      return;
    }
    PrivilegeMapping mapping = new PrivilegeMapping(user, name);
    if (level >= ACCESS_ALL) {
      mapping.setPrivilege(PrivilegeType.All_priv, PrivilegeLevel.YES);
    }
    else {
      mapping.setPrivilege(PrivilegeType.Select_priv, PrivilegeLevel.YES);
      mapping.setPrivilege(PrivilegeType.Show_view_priv, PrivilegeLevel.YES);
      mapping.setPrivilege(PrivilegeType.Execute_priv, PrivilegeLevel.YES);
      if (level >= ACCESS_WRITE) {
        mapping.setPrivilege(PrivilegeType.Insert_priv, PrivilegeLevel.YES);
        mapping.setPrivilege(PrivilegeType.Update_priv, PrivilegeLevel.YES);
        mapping.setPrivilege(PrivilegeType.Delete_priv, PrivilegeLevel.YES);
      }
    }
    grants.put(user, mapping);
  }

  /** Grants one privilege on this database; privileges that are not per database are ignored. */
  public synchronized void grant(String subject, Privilege privilege) throws Exception {
    PrivilegeType type = PrivilegeType.of(privilege);
    if (type == null) {
      return;
    }
    PrivilegeMapping mapping = grants.get(subject);
    if (mapping == null) {
      mapping = new PrivilegeMapping(subject, name);
      grants.put(subject, mapping);
    }
    mapping.setPrivilege(type, PrivilegeLevel.YES);
  }

  @Override
  public synchronized boolean hasPrivilege(String user, Privilege privilege) throws Exception {
    PrivilegeMapping mapping = grants.get(user);
    return mapping != null && mapping.holds(PrivilegeType.of(privilege));
  }

  /** The users that hold grants on this database. */
  public synchronized String[] getGrantees() {
    return grants.keySet().toArray(new String[grants.size()]);
  }

  /** A copy of the grants of a user on this database, or null. */
  public synchronized PrivilegeSet getGrants(String user) {
    PrivilegeMapping mapping = grants.get(user);
    return mapping == null ? null : (PrivilegeSet) mapping.clone();
  }

  /** The names of the tables and views of the database. */
  public String[] getObjectNames() {
    java.util.ArrayList<String> names = new java.util.ArrayList<String>();
    try {
      if (tables != null) {
        for (TableInfo t : tables.getStatistics(null, null, null)) {
          names.add(t.getName());
        }
        for (TableInfo t : tables.getStatisticsForTable(null, null, null)) {
          names.add(t.getName());
        }
      }
    }
    catch (Exception ex) {
      // a database that cannot list its tables shows none
    }
    return names.toArray(new String[names.size()]);
  }
}
