package ObroVo;

import java.util.Hashtable;
import java.util.List;

/**
 * The metadata kept when CacheMetadata is on: catalogs, schemas, tables, columns, indexes,
 * procedures and procedure parameters by kind, catalog, schema and table (names match without
 * regard to case). The entries are kept in a KeyedValueCache that every SchemaCache with the same
 * prefix shares, so a new connection answers from what an earlier one read. Everything kept is
 * dropped once SchemaCacheDuration seconds have passed since the first entry was kept.
 */
class SchemaCache
{
  public static final String CATALOGS = "catalogs";
  public static final String SCHEMAS = "schemas";
  public static final String TABLES = "tables";
  public static final String COLUMNS = "columns";
  public static final String INDEXES = "indexes";
  public static final String PROCEDURES = "procedures";
  public static final String PARAMETERS = "parameters";

  // The kinds that listing the root and listing one table read.
  private static final String[] ROOT_KINDS = { CATALOGS, SCHEMAS };
  private static final String[] TABLE_KINDS = { COLUMNS, INDEXES };

  private static final Hashtable<String, KeyedValueCache> stores = new Hashtable<String, KeyedValueCache>();
  private static final Hashtable<String, Long> filledAt = new Hashtable<String, Long>();

  private final String prefix;
  private final long duration;

  public SchemaCache(ClientConfig config, String prefix)
  {
    this.prefix = CacheKeys.normalizeKey(prefix);
    this.duration = config.getInt("SchemaCacheDuration", 3600) * 1000L;
  }

  private KeyedValueCache store()
  {
    synchronized (stores)
    {
      KeyedValueCache store = stores.get(this.prefix);
      Long filled = filledAt.get(this.prefix);
      if (store != null && filled != null && this.duration >= 0
          && System.currentTimeMillis() - filled.longValue() > this.duration)
      {
        store.invalidate(null);
        filledAt.remove(this.prefix);
      }
      if (store == null)
      {
        store = new KeyedValueCache(this.prefix, new QueryClauseState());
        stores.put(this.prefix, store);
      }
      return store;
    }
  }

  private static String key(String kind, String catalog, String schema, String table, String[] types)
  {
    StringBuilder key = new StringBuilder(kind).append(':').append(KeyBuilder.buildKey(catalog, schema, table));
    if (types != null)
    {
      key.append(':').append(String.join(",", types));
    }
    return key.toString();
  }

  /**
   * The entry kept for the kind and object, or null when nothing is kept.
   */
  public Object get(String kind, String catalog, String schema, String table, String[] types)
  {
    List<Object> entries = store().getEntries(key(kind, catalog, schema, table, types));
    return entries == null || entries.isEmpty() ? null : entries.get(0);
  }

  public void put(String kind, String catalog, String schema, String table, String[] types, Object value)
  {
    if (value == null)
    {
      return;
    }
    KeyedValueCache store = store();
    synchronized (stores)
    {
      if (!filledAt.containsKey(this.prefix))
      {
        filledAt.put(this.prefix, Long.valueOf(System.currentTimeMillis()));
      }
    }
    store.addEntry(key(kind, catalog, schema, table, types), value);
  }

  /**
   * When the first entry now kept was kept (milliseconds since the epoch), or 0 when nothing is kept.
   */
  public long getFilledTime()
  {
    store();
    Long filled = filledAt.get(this.prefix);
    return filled == null ? 0 : filled.longValue();
  }

  public void clear()
  {
    synchronized (stores)
    {
      store().invalidate(null);
      filledAt.remove(this.prefix);
    }
  }

  /**
   * The kinds that a listing of the object type reads: "ROOT" lists catalogs and schemas, "TABLE"
   * the columns and indexes of one table; the pattern "*" (or none) takes every kind of the type,
   * else only the kind that it names.
   */
  public static String[] kindsOf(String objectType, String pattern)
    throws Exception
  {
    String[] kinds;
    if ("ROOT".equalsIgnoreCase(objectType))
    {
      kinds = ROOT_KINDS;
    }
    else if ("TABLE".equalsIgnoreCase(objectType))
    {
      kinds = TABLE_KINDS;
    }
    else
    {
      throw new Exception("Unknown metadata object type: " + objectType);
    }
    if (pattern == null || "*".equals(pattern))
    {
      return kinds;
    }
    for (String kind : kinds)
    {
      if (kind.equalsIgnoreCase(pattern))
      {
        return new String[] { kind };
      }
    }
    return new String[0];
  }

  /**
   * Reads one kind of metadata of the object from the provider.
   */
  public static Object read(MetadataProvider provider, String kind, String catalog, String schema, String table)
    throws Exception
  {
    String name = kind == null ? "" : kind.toLowerCase();
    switch (name)
    {
      case CATALOGS:
        return provider.getSolutions();
      case SCHEMAS:
        return provider.getRelationships(catalog);
      case TABLES:
        return provider.getViews(catalog, schema, table, null);
      case COLUMNS:
        return provider.getColumns(catalog, schema, table);
      case INDEXES:
        return provider.getProcedures(catalog, schema, table);
      case PROCEDURES:
        return provider.getKeys(catalog, schema, table);
      case PARAMETERS:
        return provider.getIndexes(catalog, schema, table);
      default:
        throw new Exception("Unknown metadata kind: " + kind);
    }
  }
}
