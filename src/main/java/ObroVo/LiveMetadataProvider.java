package ObroVo;

import java.util.Hashtable;

/**
 * A metadata provider that reads every answer from the connection's metadata source (the
 * ClientConfig's MetadataConnection) when asked, with the default catalog and schema filled in.
 * Listing the root or a table reads its objects afresh into the current listing, which lookup
 * and lookupCount answer from and the set methods replace entries of.
 */
class LiveMetadataProvider extends AbstractMetadataProvider
{
  private final Hashtable<String, Object> listing = new Hashtable<String, Object>();
  private long listedAt;

  public LiveMetadataProvider(ClientConfig config)
  {
    super(config);
  }

  private MetadataConnection source()
    throws Exception
  {
    MetadataConnection source = this.context.getSettings();
    if (source == null)
    {
      throw new Exception("No metadata connection is open.");
    }
    return source;
  }

  private String key(String kind, String catalog, String schema, String table)
  {
    return CacheKeys.normalizeKey(kind + ":" + KeyBuilder.buildKey(qualifyCatalog(catalog), qualifySchema(schema), table));
  }

  private void keep(String kind, String catalog, String schema, String table, Object value)
  {
    String key = key(kind, catalog, schema, table);
    if (value == null)
    {
      this.listing.remove(key);
    }
    else
    {
      this.listing.put(key, value);
    }
  }

  @Override
  public void reset()
    throws Exception
  {
    this.listing.clear();
    this.listedAt = 0;
  }

  @Override
  public void applyFilter(String catalog, String schema, String table, String objectType, String pattern)
    throws Exception
  {
    String[] kinds = SchemaCache.kindsOf(objectType, pattern);
    this.listing.clear();
    for (String kind : kinds)
    {
      if (SchemaCache.SCHEMAS.equals(kind) && catalog == null && this.multipleCatalogs)
      {
        CatalogInfo[] catalogs = getSolutions();
        for (int i = 0; catalogs != null && i < catalogs.length; i++)
        {
          keep(kind, catalogs[i].getName(), null, null, getRelationships(catalogs[i].getName()));
        }
      }
      else
      {
        keep(kind, catalog, schema, table, SchemaCache.read(this, kind, catalog, schema, table));
      }
    }
    this.listedAt = System.currentTimeMillis();
  }

  @Override
  public CatalogInfo[] getSolutions()
    throws Exception
  {
    return source().getCatalogs();
  }

  @Override
  public StringRecord[] getRelationships(String name)
    throws Exception
  {
    return source().getSchemas(qualifyCatalog(name));
  }

  @Override
  public TableInfo[] getViews(String catalog, String schema, String table, String[] types)
    throws Exception
  {
    if (types == null && !this.types.isEmpty())
    {
      types = this.types.toArray(new String[0]);
    }
    return source().getTables(qualifyCatalog(catalog), qualifySchema(schema), table, types);
  }

  @Override
  public ConnectionSettings4[] getKeys(String catalog, String schema, String table)
    throws Exception
  {
    return source().getProcedures(qualifyCatalog(catalog), qualifySchema(schema), table);
  }

  @Override
  public ColumnMetadata[] getColumns(String catalog, String schema, String table)
    throws Exception
  {
    return source().getColumns(qualifyCatalog(catalog), qualifySchema(schema), table, null);
  }

  @Override
  public ProcedureColumnInfo[] getIndexes(String catalog, String schema, String table)
    throws Exception
  {
    return source().getProcedureColumns(qualifyCatalog(catalog), qualifySchema(schema), table);
  }

  @Override
  public IndexInfo[] getProcedures(String catalog, String schema, String table)
    throws Exception
  {
    return source().getIndexes(qualifyCatalog(catalog), qualifySchema(schema), table);
  }

  @Override
  public void setSolutions(CatalogInfo[] solutions)
    throws Exception
  {
    keep(SchemaCache.CATALOGS, null, null, null, solutions);
  }

  @Override
  public void setRelationships(String name, StringRecord[] records)
    throws Exception
  {
    keep(SchemaCache.SCHEMAS, name, null, null, records);
  }

  @Override
  public void setViews(String catalog, String schema, String table, String[] types, TableInfo[] views)
    throws Exception
  {
    keep(SchemaCache.TABLES, catalog, schema, table, views);
  }

  @Override
  public void setKeys(String catalog, String schema, String table, ConnectionSettings4[] keys)
    throws Exception
  {
    keep(SchemaCache.PROCEDURES, catalog, schema, table, keys);
  }

  @Override
  public void setColumns(String catalog, String schema, String table, ColumnMetadata[] columns)
    throws Exception
  {
    keep(SchemaCache.COLUMNS, catalog, schema, table, columns);
  }

  @Override
  public void setIndexes(String catalog, String schema, String table, ProcedureColumnInfo[] indexes)
    throws Exception
  {
    keep(SchemaCache.PARAMETERS, catalog, schema, table, indexes);
  }

  @Override
  public void setProcedures(String catalog, String schema, String table, IndexInfo[] procedures)
    throws Exception
  {
    keep(SchemaCache.INDEXES, catalog, schema, table, procedures);
  }

  @Override
  public void close()
    throws Exception
  {
    this.listing.clear();
  }

  /**
   * When the current listing was read (milliseconds since the epoch), 0 before the first listing.
   */
  @Override
  public long getCurrentPosition()
  {
    return this.listedAt;
  }

  @Override
  public Object lookup(String catalog, String schema, String table, String key)
    throws Exception
  {
    return this.listing.get(key(key, catalog, schema, table));
  }

  @Override
  public Object lookupCount(String catalog, String schema, String table, String key)
    throws Exception
  {
    Object value = lookup(catalog, schema, table, key);
    return value instanceof Object[] ? Integer.valueOf(((Object[]) value).length) : null;
  }
}
