package ObroVo;

import java.util.Hashtable;

/**
 * A metadata connection that keeps the metadata its engine returns (catalogs, schemas, columns,
 * keys, indexes, procedures, functions) and answers a repeated request from what it kept; queries
 * and transaction calls go to the engine. reset and flush drop what was kept.
 */
class CachedMetadataConnection implements MetadataConnection
{
	private final MetadataConnection engine;
	private final Hashtable<String, Object> cache = new Hashtable<String, Object>();

	public CachedMetadataConnection(ClientConfig config, MetadataConnection engine)
	{
		this.engine = engine;
	}

	private static String key(String kind, Object... parts)
	{
		StringBuilder key = new StringBuilder(kind);
		for (Object part : parts)
		{
			key.append('\u0000');
			if (part instanceof String[])
			{
				key.append(String.join(",", (String[]) part));
			}
			else
			{
				key.append(part == null ? "" : part.toString());
			}
		}
		return key.toString();
	}

	private Object cached(String key)
	{
		return this.cache.get(key);
	}

	private <T> T keep(String key, T value)
	{
		if (value != null)
		{
			this.cache.put(key, value);
		}
		return value;
	}

	@Override
	public MetadataConnection getDelegate() throws Exception
	{
		return this.engine;
	}

	@Override
	public boolean isConnected() throws Exception
	{
		return this.engine.isConnected();
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception
	{
		String key = key("catalogs");
		Object value = cached(key);
		return value != null ? (CatalogInfo[]) value : keep(key, this.engine.getCatalogs());
	}

	@Override
	public StringRecord[] getSchemas(String catalog) throws Exception
	{
		String key = key("schemas", catalog);
		Object value = cached(key);
		return value != null ? (StringRecord[]) value : keep(key, this.engine.getSchemas(catalog));
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception
	{
		String key = key("tables", catalog, schema, table, types);
		Object value = cached(key);
		return value != null ? (TableInfo[]) value : keep(key, this.engine.getTables(catalog, schema, table, types));
	}

	@Override
	public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		String key = key("columns", catalog, schema, table, column);
		Object value = cached(key);
		return value != null ? (ColumnMetadata[]) value : keep(key, this.engine.getColumns(catalog, schema, table, column));
	}

	@Override
	public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception
	{
		String key = key("primarykeys", catalog, schema, table);
		Object value = cached(key);
		return value != null ? (ColumnInfo3[]) value : keep(key, this.engine.getPrimaryKeys(catalog, schema, table));
	}

	@Override
	public IndexColumn[] getForeignKeys(String catalog, String schema, String table, int strictness) throws Exception
	{
		String key = key("foreignkeys", catalog, schema, table, strictness);
		Object value = cached(key);
		return value != null ? (IndexColumn[]) value : keep(key, this.engine.getForeignKeys(catalog, schema, table, strictness));
	}

	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception
	{
		String key = key("indexes", catalog, schema, table);
		Object value = cached(key);
		return value != null ? (IndexInfo[]) value : keep(key, this.engine.getIndexes(catalog, schema, table));
	}

	@Override
	public ConnectionSettings4[] getProcedures(String catalog, String schema, String procedure) throws Exception
	{
		String key = key("procedures", catalog, schema, procedure);
		Object value = cached(key);
		return value != null ? (ConnectionSettings4[]) value : keep(key, this.engine.getProcedures(catalog, schema, procedure));
	}

	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
	{
		String key = key("procedurecolumns", catalog, schema, procedure);
		Object value = cached(key);
		return value != null ? (ProcedureColumnInfo[]) value : keep(key, this.engine.getProcedureColumns(catalog, schema, procedure));
	}

	@Override
	public ConnectionSession prepare(ProtocolRequest request) throws Exception
	{
		return this.engine.prepare(request);
	}

	@Override
	public ColumnsAndIndexes execute(ConnectionSession session) throws Exception
	{
		return this.engine.execute(session);
	}

	@Override
	public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList parameters, int flags) throws Exception
	{
		return this.engine.executeQuery(session, parameters, flags);
	}

	@Override
	public void begin() throws Exception
	{
		this.engine.begin();
	}

	@Override
	public void commit() throws Exception
	{
		this.engine.commit();
	}

	@Override
	public void rollback() throws Exception
	{
		this.engine.rollback();
	}

	@Override
	public void close() throws Exception
	{
		this.cache.clear();
		this.engine.close();
	}

	@Override
	public void setAutoCommit(boolean value) throws Exception
	{
		this.engine.setAutoCommit(value);
	}

	@Override
	public void flush() throws Exception
	{
		this.cache.clear();
		this.engine.flush();
	}

	@Override
	public void reset() throws Exception
	{
		this.cache.clear();
		this.engine.reset();
	}

	@Override
	public void setTimeout(int value) throws Exception
	{
		this.engine.setTimeout(value);
	}

	@Override
	public void release(ConnectionSession session) throws Exception
	{
		this.engine.release(session);
	}
}
