package ObroVo;

/**
 * The top of a connection's data access, the chain the statements use: every call goes to the
 * layer below; the queries are logged when they start and when they have run, with their mode,
 * the rows they gave and the time they took.
 */
public class MetadataConnectionImpl implements MetadataConnection {
    private final MetadataSource source;
    private final MetadataConnection next;

    public MetadataConnectionImpl(MetadataSource source, MetadataConnection next) {
        this.source = source;
        this.next = next;
    }

    @Override
    public MetadataConnection getDelegate() throws Exception {
        return this.next;
    }

    @Override
    public boolean isConnected() throws Exception {
        return this.next.isConnected();
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        return this.next.getCatalogs();
    }

    @Override
    public StringRecord[] getSchemas(String catalog) throws Exception {
        return this.next.getSchemas(catalog);
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        return this.next.getTables(catalog, schema, table, types);
    }

    @Override
    public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        return this.next.getColumns(catalog, schema, table, column);
    }

    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return this.next.getPrimaryKeys(catalog, schema, table);
    }

    @Override
    public IndexColumn[] getForeignKeys(String catalog, String schema, String table, int strictness) throws Exception {
        return this.next.getForeignKeys(catalog, schema, table, strictness);
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        return this.next.getIndexes(catalog, schema, table);
    }

    @Override
    public ConnectionSettings4[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        return this.next.getProcedures(catalog, schema, procedure);
    }

    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        return this.next.getProcedureColumns(catalog, schema, procedure);
    }

    @Override
    public ConnectionSession prepare(ProtocolRequest request) throws Exception {
        return this.next.prepare(request);
    }

    @Override
    public ColumnsAndIndexes execute(ConnectionSession session) throws Exception {
        return this.next.execute(session);
    }

    @Override
    public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList parameters, int mode) throws Exception {
        QueryExpression query = session.getRequest().getConnection();
        ClientConfig config = this.source instanceof ClientConfig ? (ClientConfig) this.source : null;
        long started = System.currentTimeMillis();
        if (config != null) {
            ConnectionHelper.logQueryExecuting(config, ConnectionHelper.getStatementText(query), mode);
        }
        ColumnAlterSpec result = this.next.executeQuery(session, parameters, mode);
        if (config != null) {
            ConnectionHelper.logQueryExecuted(config, query, mode, result == null || result.isScrollable() ? -1 : result.getRowCount(), started);
        }
        return result;
    }

    @Override
    public void begin() throws Exception {
        this.next.begin();
    }

    @Override
    public void commit() throws Exception {
        this.next.commit();
    }

    @Override
    public void rollback() throws Exception {
        this.next.rollback();
    }

    @Override
    public void close() throws Exception {
        this.next.close();
    }

    @Override
    public void setAutoCommit(boolean value) throws Exception {
        this.next.setAutoCommit(value);
    }

    @Override
    public void flush() throws Exception {
        this.next.flush();
    }

    @Override
    public void reset() throws Exception {
        this.next.reset();
    }

    @Override
    public void setTimeout(int value) throws Exception {
        this.next.setTimeout(value);
    }

    @Override
    public void release(ConnectionSession session) throws Exception {
        this.next.release(session);
    }
}
