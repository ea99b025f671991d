package ObroVo;

/**
 * Base of the metadata connections that answer queries from a connection's own tables (the
 * system tables). A subclass describes the tables' columns, runs the queries and prepares the
 * commands; the other metadata and the transaction calls go to the connection that was given as
 * the next one in line, if any. The tables are read-only.
 */
public abstract class BaseMetadataDriver implements MetadataConnection {

    protected MetadataSource source;

    /**
     * The connection asked first for the commands, and for everything that the tables do not
     * hold; null when there is none.
     */
    protected MetadataConnection commandFactory;

    protected BaseMetadataDriver(MetadataSource source, MetadataConnection commandFactory) {
        this.source = source;
        this.commandFactory = commandFactory;
    }

    @Override
    public MetadataConnection getDelegate() throws Exception {
        return this.commandFactory;
    }

    @Override
    public boolean isConnected() throws Exception {
        return this.commandFactory == null ? this.source != null : this.commandFactory.isConnected();
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        return this.commandFactory == null ? new CatalogInfo[0] : this.commandFactory.getCatalogs();
    }

    @Override
    public StringRecord[] getSchemas(String catalog) throws Exception {
        return this.commandFactory == null ? new StringRecord[0] : this.commandFactory.getSchemas(catalog);
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        return this.commandFactory == null ? new TableInfo[0] : this.commandFactory.getTables(catalog, schema, table, types);
    }

    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return this.commandFactory == null ? new ColumnInfo3[0] : this.commandFactory.getPrimaryKeys(catalog, schema, table);
    }

    @Override
    public IndexColumn[] getForeignKeys(String catalog, String schema, String table, int strictness) throws Exception {
        return this.commandFactory == null ? new IndexColumn[0] : this.commandFactory.getForeignKeys(catalog, schema, table, strictness);
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        return this.commandFactory == null ? new IndexInfo[0] : this.commandFactory.getIndexes(catalog, schema, table);
    }

    @Override
    public ConnectionSettings4[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        return this.commandFactory == null ? new ConnectionSettings4[0] : this.commandFactory.getProcedures(catalog, schema, procedure);
    }

    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        return this.commandFactory == null ? new ProcedureColumnInfo[0] : this.commandFactory.getProcedureColumns(catalog, schema, procedure);
    }

    /**
     * The tables cannot be changed: only SELECT queries run here.
     */
    @Override
    public ColumnsAndIndexes execute(ConnectionSession session) throws Exception {
        throw Messages.create(400, Messages.format("Only SELECT queries can be executed on metadata tables."));
    }

    @Override
    public void begin() throws Exception {
        if (this.commandFactory != null) {
            this.commandFactory.begin();
        }
    }

    @Override
    public void commit() throws Exception {
        if (this.commandFactory != null) {
            this.commandFactory.commit();
        }
    }

    @Override
    public void rollback() throws Exception {
        if (this.commandFactory != null) {
            this.commandFactory.rollback();
        }
    }

    @Override
    public void close() throws Exception {
        if (this.commandFactory != null) {
            this.commandFactory.close();
        }
    }

    @Override
    public void setAutoCommit(boolean value) throws Exception {
        if (this.commandFactory != null) {
            this.commandFactory.setAutoCommit(value);
        }
    }

    @Override
    public void flush() throws Exception {
        if (this.commandFactory != null) {
            this.commandFactory.flush();
        }
    }

    @Override
    public void reset() throws Exception {
        if (this.commandFactory != null) {
            this.commandFactory.reset();
        }
    }

    @Override
    public void setTimeout(int value) throws Exception {
        if (this.commandFactory != null) {
            this.commandFactory.setTimeout(value);
        }
    }

    @Override
    public void release(ConnectionSession session) throws Exception {
        if (this.commandFactory != null) {
            this.commandFactory.release(session);
        }
    }
}
