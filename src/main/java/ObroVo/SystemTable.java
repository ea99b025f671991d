package ObroVo;

/**
 * A table of the INFORMATION_SCHEMA / mysql databases of the remoting server. The query and
 * the schema and table it names are set first; load() reads the rows from the databases in the
 * store and execute() hands them out (reading them first when load() was not called). A table
 * that builds no rows of its own answers with its columns and no rows.
 */
abstract class SystemTable
{
  protected EntryStore entryStore;
  protected ColumnMetadata[] columns;
  protected QueryExpression query;
  protected String catalogName;
  protected String schemaName;
  protected String tableName;
  protected QueryLog logger;
  protected String sourceName;
  /** The name a table of the server's own is found under; null for the INFORMATION_SCHEMA tables. */
  protected String name;
  private ColumnAlterSpec loaded;

  protected SystemTable(EntryStore store, ColumnMetadata[] columns)
  {
    this.entryStore = store == null ? new EntryStore() : store;
    this.columns = columns;
  }

  /** Text columns of the given names, as the INFORMATION_SCHEMA tables give them. */
  protected static ColumnMetadata[] textColumns(String table, String... names)
  {
    ColumnMetadata[] result = new ColumnMetadata[names.length];
    for (int i = 0; i < names.length; i++)
    {
      result[i] = new ColumnInfo5(i, null, null, table, null, names[i], null, java.sql.Types.VARCHAR, 0, 2000, 0, 0,
          false, false, false, true, true, false, false, null, null, null);
    }
    return result;
  }

  public String getName()
  {
    return name;
  }

  public EntryStore getStore()
  {
    return entryStore;
  }

  public void setQuery(QueryExpression query)
  {
    this.query = query;
  }

  /** The statement of the query, or null when no query is set. */
  public JoinQueryExpression getQuery()
  {
    return query == null ? null : query.getStatement();
  }

  public void setCatalogName(String value)
  {
    this.catalogName = value;
  }

  public void setSchemaName(String value)
  {
    this.schemaName = value;
  }

  public void setSchema(String value)
  {
    setSchemaName(value);
  }

  public void setTableName(String value)
  {
    this.tableName = value;
  }

  public void setTable(String value)
  {
    setTableName(value);
  }

  public void setQueryLog(QueryLog log)
  {
    this.logger = log;
  }

  public void setLogger(QueryLog log)
  {
    setQueryLog(log);
  }

  public void setSourceName(String value)
  {
    this.sourceName = value;
  }

  /** Fills in the columns where none were given; the columns stay as they are by default. */
  public void initColumns()
  {
  }

  /** Reads the rows of the table. */
  public void load() throws Exception
  {
    initColumns();
    loaded = build();
  }

  /** The rows read by load(), or the rows read now when load() was not called. */
  public ColumnAlterSpec execute() throws Exception
  {
    if (loaded == null)
    {
      load();
    }
    ColumnAlterSpec result = loaded;
    loaded = null;
    return result;
  }

  public ColumnAlterSpec build() throws Exception
  {
    return buildResultSet();
  }

  public ColumnAlterSpec buildResultSet() throws Exception
  {
    return buildRows();
  }

  /** The rows of the table: none unless a table builds its own. */
  public ColumnAlterSpec buildRows() throws Exception
  {
    return new ResultSetImpl(new java.util.ArrayList(), columns == null ? new ColumnMetadata[0] : columns);
  }

  /** The databases that a schema filter selects: the one named, or all of them. */
  protected java.util.List<SchemaConnection> selectSchemas()
  {
    java.util.ArrayList<SchemaConnection> result = new java.util.ArrayList<SchemaConnection>();
    if (StringUtils.isEmpty(schemaName))
    {
      result.addAll(entryStore.entries);
    }
    else
    {
      SchemaConnection conn = entryStore.findEntry(schemaName);
      if (conn != null)
      {
        result.add(conn);
      }
    }
    return result;
  }

  /** The tables and views of a database that a table filter selects: the one named, or all of them. */
  protected java.util.List<String> selectTables(SchemaConnection conn)
  {
    java.util.ArrayList<String> result = new java.util.ArrayList<String>();
    if (!StringUtils.isEmpty(tableName))
    {
      result.add(tableName);
      return result;
    }
    try
    {
      for (TableInfo table : conn.connection.getStatistics(null, null, null))
      {
        result.add(table.getName());
      }
      for (TableInfo view : conn.connection.getStatisticsForTable(null, null, null))
      {
        result.add(view.getName());
      }
    }
    catch (Exception ex)
    {
      logError(ex);
    }
    return result;
  }

  /** The procedures of a database, one entry per parameter or result column of each. */
  protected ProcedureColumnInfo[] readProcedures(SchemaConnection conn)
  {
    try
    {
      ProcedureColumnInfo[] result = conn.connection.getProcedures(null, null, null);
      return result == null ? new ProcedureColumnInfo[0] : result;
    }
    catch (Exception ex)
    {
      logError(ex);
      return new ProcedureColumnInfo[0];
    }
  }

  /** Logs a failure to read from a database; the table goes on with the other databases. */
  protected void logError(Exception ex)
  {
    if (logger != null)
    {
      logger.log(0, sourceName, StringUtils.getMessage(ex));
    }
  }
}
