package ObroVo;

/**
 * Base of the metadata connections that sit in front of another one: each call goes to the next
 * connection in line (the delegate), and a subclass answers some calls itself, for example from a
 * cache. The connection settings give the default catalog and schema.
 */
public abstract class MetadataSourceBase implements MetadataConnection
{
	protected ConnectionSettings connectionInfo;

	protected MetadataConnection delegate;

	protected MetadataSourceBase(ConnectionSettings connectionInfo, MetadataConnection delegate)
	{
		this.connectionInfo = connectionInfo;
		this.delegate = delegate;
	}

	@Override
	public MetadataConnection getDelegate() throws Exception
	{
		return this.delegate;
	}

	@Override
	public boolean isConnected() throws Exception
	{
		return this.delegate != null && this.delegate.isConnected();
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception
	{
		return this.delegate == null ? new CatalogInfo[0] : this.delegate.getCatalogs();
	}

	@Override
	public StringRecord[] getSchemas(String catalog) throws Exception
	{
		return this.delegate == null ? new StringRecord[0] : this.delegate.getSchemas(catalog);
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception
	{
		return this.delegate == null ? new TableInfo[0] : this.delegate.getTables(catalog, schema, table, types);
	}

	@Override
	public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		return this.delegate == null ? new ColumnMetadata[0] : this.delegate.getColumns(catalog, schema, table, column);
	}

	@Override
	public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception
	{
		return this.delegate == null ? new ColumnInfo3[0] : this.delegate.getPrimaryKeys(catalog, schema, table);
	}

	@Override
	public IndexColumn[] getForeignKeys(String catalog, String schema, String table, int strictness) throws Exception
	{
		return this.delegate == null ? new IndexColumn[0] : this.delegate.getForeignKeys(catalog, schema, table, strictness);
	}

	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception
	{
		return this.delegate == null ? new IndexInfo[0] : this.delegate.getIndexes(catalog, schema, table);
	}

	@Override
	public ConnectionSettings4[] getProcedures(String catalog, String schema, String procedure) throws Exception
	{
		return this.delegate == null ? new ConnectionSettings4[0] : this.delegate.getProcedures(catalog, schema, procedure);
	}

	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
	{
		return this.delegate == null ? new ProcedureColumnInfo[0] : this.delegate.getProcedureColumns(catalog, schema, procedure);
	}

	@Override
	public ConnectionSession prepare(ProtocolRequest request) throws Exception
	{
		return next().prepare(request);
	}

	@Override
	public ColumnsAndIndexes execute(ConnectionSession session) throws Exception
	{
		return next().execute(session);
	}

	@Override
	public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList parameters, int flags) throws Exception
	{
		return next().executeQuery(session, parameters, flags);
	}

	@Override
	public void begin() throws Exception
	{
		next().begin();
	}

	@Override
	public void commit() throws Exception
	{
		next().commit();
	}

	@Override
	public void rollback() throws Exception
	{
		next().rollback();
	}

	@Override
	public void close() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.close();
		}
	}

	@Override
	public void setAutoCommit(boolean value) throws Exception
	{
		next().setAutoCommit(value);
	}

	@Override
	public void flush() throws Exception
	{
		next().flush();
	}

	@Override
	public void reset() throws Exception
	{
		next().reset();
	}

	@Override
	public void setTimeout(int value) throws Exception
	{
		next().setTimeout(value);
	}

	@Override
	public void release(ConnectionSession session) throws Exception
	{
		next().release(session);
	}

	// The next connection; queries and transactions need one.
	private MetadataConnection next() throws Exception
	{
		if (this.delegate == null)
		{
			throw Messages.create("MetadataSource", "No connection to send the request to.");
		}
		return this.delegate;
	}
}
