package ObroVo;

/**
 * The metadata provider used when CacheMetadata is on: it answers from the SchemaCache and, on a
 * miss, reads the answer through a LiveMetadataProvider and keeps it there. Listing the root or a
 * table fills the cache with its objects; reset drops what is kept.
 */
class CachingMetadataProvider extends AbstractMetadataProvider
{
  private final SchemaCache cache;
  private final LiveMetadataProvider live;

  public CachingMetadataProvider(SchemaCache cache, ClientConfig config)
  {
    super(config);
    this.cache = cache;
    this.live = new LiveMetadataProvider(config);
  }

  @Override
  public void initialize() throws Exception
  {
    super.initialize();
    this.live.initialize();
  }

  @Override
  public void reset()
    throws Exception
  {
    this.cache.clear();
    this.live.reset();
  }

  @Override
  public void applyFilter(String catalog, String schema, String table, String objectType, String pattern)
    throws Exception
  {
    for (String kind : SchemaCache.kindsOf(objectType, pattern))
    {
      if (SchemaCache.SCHEMAS.equals(kind) && catalog == null && this.multipleCatalogs)
      {
        CatalogInfo[] catalogs = getSolutions();
        for (int i = 0; catalogs != null && i < catalogs.length; i++)
        {
          getRelationships(catalogs[i].getName());
        }
      }
      else
      {
        SchemaCache.read(this, kind, catalog, schema, table);
      }
    }
  }

  @Override
  public CatalogInfo[] getSolutions()
    throws Exception
  {
    CatalogInfo[] value = (CatalogInfo[])this.cache.get(SchemaCache.CATALOGS, null, null, null, null);
    if (value == null)
    {
      value = this.live.getSolutions();
      setSolutions(value);
    }
    return value;
  }

  @Override
  public StringRecord[] getRelationships(String name)
    throws Exception
  {
    StringRecord[] value = (StringRecord[])this.cache.get(SchemaCache.SCHEMAS, qualifyCatalog(name), null, null, null);
    if (value == null)
    {
      value = this.live.getRelationships(name);
      setRelationships(name, value);
    }
    return value;
  }

  @Override
  public TableInfo[] getViews(String catalog, String schema, String table, String[] types)
    throws Exception
  {
    TableInfo[] value = (TableInfo[])this.cache.get(SchemaCache.TABLES, qualifyCatalog(catalog), qualifySchema(schema), table, types);
    if (value == null)
    {
      value = this.live.getViews(catalog, schema, table, types);
      setViews(catalog, schema, table, types, value);
    }
    return value;
  }

  @Override
  public ConnectionSettings4[] getKeys(String catalog, String schema, String table)
    throws Exception
  {
    ConnectionSettings4[] value = (ConnectionSettings4[])this.cache.get(SchemaCache.PROCEDURES, qualifyCatalog(catalog), qualifySchema(schema), table, null);
    if (value == null)
    {
      value = this.live.getKeys(catalog, schema, table);
      setKeys(catalog, schema, table, value);
    }
    return value;
  }

  @Override
  public ColumnMetadata[] getColumns(String catalog, String schema, String table)
    throws Exception
  {
    ColumnMetadata[] value = (ColumnMetadata[])this.cache.get(SchemaCache.COLUMNS, qualifyCatalog(catalog), qualifySchema(schema), table, null);
    if (value == null)
    {
      value = this.live.getColumns(catalog, schema, table);
      setColumns(catalog, schema, table, value);
    }
    return value;
  }

  @Override
  public ProcedureColumnInfo[] getIndexes(String catalog, String schema, String table)
    throws Exception
  {
    ProcedureColumnInfo[] value = (ProcedureColumnInfo[])this.cache.get(SchemaCache.PARAMETERS, qualifyCatalog(catalog), qualifySchema(schema), table, null);
    if (value == null)
    {
      value = this.live.getIndexes(catalog, schema, table);
      setIndexes(catalog, schema, table, value);
    }
    return value;
  }

  @Override
  public IndexInfo[] getProcedures(String catalog, String schema, String table)
    throws Exception
  {
    IndexInfo[] value = (IndexInfo[])this.cache.get(SchemaCache.INDEXES, qualifyCatalog(catalog), qualifySchema(schema), table, null);
    if (value == null)
    {
      value = this.live.getProcedures(catalog, schema, table);
      setProcedures(catalog, schema, table, value);
    }
    return value;
  }

  @Override
  public void setSolutions(CatalogInfo[] solutions)
    throws Exception
  {
    this.cache.put(SchemaCache.CATALOGS, null, null, null, null, solutions);
  }

  @Override
  public void setRelationships(String name, StringRecord[] records)
    throws Exception
  {
    this.cache.put(SchemaCache.SCHEMAS, qualifyCatalog(name), null, null, null, records);
  }

  @Override
  public void setViews(String catalog, String schema, String table, String[] types, TableInfo[] views)
    throws Exception
  {
    this.cache.put(SchemaCache.TABLES, qualifyCatalog(catalog), qualifySchema(schema), table, types, views);
  }

  @Override
  public void setKeys(String catalog, String schema, String table, ConnectionSettings4[] keys)
    throws Exception
  {
    this.cache.put(SchemaCache.PROCEDURES, qualifyCatalog(catalog), qualifySchema(schema), table, null, keys);
  }

  @Override
  public void setColumns(String catalog, String schema, String table, ColumnMetadata[] columns)
    throws Exception
  {
    this.cache.put(SchemaCache.COLUMNS, qualifyCatalog(catalog), qualifySchema(schema), table, null, columns);
  }

  @Override
  public void setIndexes(String catalog, String schema, String table, ProcedureColumnInfo[] indexes)
    throws Exception
  {
    this.cache.put(SchemaCache.PARAMETERS, qualifyCatalog(catalog), qualifySchema(schema), table, null, indexes);
  }

  @Override
  public void setProcedures(String catalog, String schema, String table, IndexInfo[] procedures)
    throws Exception
  {
    this.cache.put(SchemaCache.INDEXES, qualifyCatalog(catalog), qualifySchema(schema), table, null, procedures);
  }

  @Override
  public void close()
    throws Exception
  {
    this.live.close();
  }

  /**
   * When the metadata that the cache answers from was first read (milliseconds since the epoch),
   * 0 while the cache is empty.
   */
  @Override
  public long getCurrentPosition()
  {
    return this.cache.getFilledTime();
  }

  @Override
  public Object lookup(String catalog, String schema, String table, String key)
    throws Exception
  {
    return SchemaCache.read(this, key, catalog, schema, table);
  }

  @Override
  public Object lookupCount(String catalog, String schema, String table, String key)
    throws Exception
  {
    Object value = lookup(catalog, schema, table, key);
    return value instanceof Object[] ? Integer.valueOf(((Object[]) value).length) : null;
  }
}
