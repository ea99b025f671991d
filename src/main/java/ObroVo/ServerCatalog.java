package ObroVo;

import java.util.LinkedHashMap;

/**
 * The databases of the remoting server by name; names are matched without regard to case.
 */
final class ServerCatalog {
  private final LinkedHashMap<String, SchemaProvider> databases = new LinkedHashMap<String, SchemaProvider>();
  private int maxDatabases = 0;

  public synchronized void setMaxDatabases(int value) {
    this.maxDatabases = value;
  }

  public synchronized SchemaProvider find(String name) {
    return name == null ? null : databases.get(name.toLowerCase());
  }

  public SchemaProvider lookup(String name) {
    return find(name);
  }

  public SchemaProvider getDatabase(String name) {
    return find(name);
  }

  /** Adds a database, or replaces the one of the same name. */
  public synchronized void add(SchemaProvider database) {
    String key = database.getName().toLowerCase();
    if (!databases.containsKey(key) && maxDatabases > 0 && databases.size() >= maxDatabases) {
      throw new IllegalStateException(Messages.format("No more than {0} databases are allowed.", maxDatabases));
    }
    databases.put(key, database);
  }

  public synchronized SchemaProvider remove(String name) {
    return name == null ? null : databases.remove(name.toLowerCase());
  }

  public synchronized SchemaProvider[] getAll() {
    return databases.values().toArray(new SchemaProvider[databases.size()]);
  }

  /** The databases whose tables are open, as the system tables list them; the system databases are no such. */
  public EntryStore toEntryStore() {
    EntryStore store = new EntryStore();
    for (SchemaProvider db : getAll()) {
      if (db.getTables() != null && !(db instanceof InformationSchemaProvider)) {
        store.putEntry(db.getName(), db.getTables());
      }
    }
    return store;
  }

  /** An engine connection of one of the databases opened through the driver, or null. */
  public CoreConnection anyConnection() {
    for (SchemaProvider db : getAll()) {
      if (db.getConnection() != null) {
        return db.getConnection();
      }
    }
    return null;
  }

  /** Closes the engine connections of the databases. */
  public void close() {
    for (SchemaProvider db : getAll()) {
      CoreConnection conn = db.getConnection();
      if (conn != null) {
        try {
          conn.close();
        }
        catch (Exception ex) {
          // the server is going down: a connection that fails to close is dropped all the same
        }
        db.setConnection(null);
      }
    }
  }
}
