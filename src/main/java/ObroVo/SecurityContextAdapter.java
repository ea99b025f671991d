package ObroVo;

/**
 * Lets the query normalizer read the schema through the connection of the security context: the
 * columns, tables, indexes and procedure parameters it asks for come from that connection, with
 * its current catalog and schema.
 */
public class SecurityContextAdapter implements SchemaSource {
    private final CoreConnection connection;

    public SecurityContextAdapter(CoreConnection connection) {
        this.connection = connection;
    }

    public CoreConnection getConnection() {
        return connection;
    }

    @Override
    public ColumnMetadata[] getTables(String catalog, String schema, String name) throws Exception {
        return connection.getColumns(catalog, schema, name);
    }

    @Override
    public TableInfo[] getColumns(String catalog, String schema, String name) throws Exception {
        return connection.listColumns(catalog, schema, name);
    }

    @Override
    public TableInfo[] getViews(String catalog, String schema, String name) throws Exception {
        return connection.getViews(catalog, schema, name);
    }

    @Override
    public TableInfo[] getParameters(String catalog, String schema, String name) throws Exception {
        return connection.listIndexes(catalog, schema, name);
    }

    @Override
    public ProcedureColumnInfo[] getForeignKeys(String catalog, String schema, String name) throws Exception {
        return connection.getProcedureColumns(catalog, schema, name);
    }

    @Override
    public String getCatalog() {
        return connection.getCatalog();
    }

    @Override
    public String getSchema() {
        return connection.getSchema();
    }
}
