/*
 * Contract for a connection that answers catalog, schema, table, column, key, index and procedure
 * metadata queries, runs statements through sessions, and controls transactions, auto-commit,
 * timeouts and its own lifetime. Every method can throw a checked Exception.
 */
package ObroVo;

public interface MetadataConnection
{
    MetadataConnection getDelegate() throws Exception;
    boolean isConnected() throws Exception;
    CatalogInfo[] getCatalogs() throws Exception;
    StringRecord[] getSchemas(String catalog) throws Exception;
    TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;
    ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception;
    ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;
    IndexColumn[] getForeignKeys(String catalog, String schema, String table, int iStrictness) throws Exception;
    IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;
    ConnectionSettings4[] getProcedures(String catalog, String schema, String procedure) throws Exception;
    ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;
    /**
     * The ConnectionSession returned by prepare is the type that execute, executeQuery and release
     * take.
     */
    ConnectionSession prepare(ProtocolRequest request) throws Exception;
    ColumnsAndIndexes execute(ConnectionSession session) throws Exception;
    ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList active, int iVal) throws Exception;
    void begin() throws Exception;
    void commit() throws Exception;
    void rollback() throws Exception;
    void close() throws Exception;
    void setAutoCommit(boolean value) throws Exception;
    void flush() throws Exception;
    void reset() throws Exception;
    void setTimeout(int value) throws Exception;
    void release(ConnectionSession metaCmd) throws Exception;
}
