package ObroVo;

/**
 * The system-table layer of a connection's data access: the system tables (sys_tables,
 * sys_tablecolumns, ... and the system schemas) are answered from the driver's own tables, every
 * other table and request goes to the next layer.
 */
public class MetaDataProvider extends SqlMetadataDriver {

    public MetaDataProvider(MetadataSource source, MetadataConnection next) {
        super(source);
        this.commandFactory = next;
    }

    private boolean isSystem(String catalog, String schema, String table) {
        return this.commandFactory == null || SystemCatalog.isSystemSchema(schema)
                || SystemCatalog.isSystemFunction(catalog, schema, table);
    }

    private boolean isSystem(ConnectionSession session) {
        TableName table = session.getRequest().getConnection().getTable();
        return table != null && isSystem(table.getCatalog(), table.getSchema(), table.getName());
    }

    @Override
    public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        return isSystem(catalog, schema, table) ? super.getColumns(catalog, schema, table, column)
                : this.commandFactory.getColumns(catalog, schema, table, column);
    }

    @Override
    public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList parameters, int flags) throws Exception {
        return isSystem(session) ? super.executeQuery(session, parameters, flags)
                : this.commandFactory.executeQuery(session, parameters, flags);
    }

    /** The evaluation of a query: the system tables' own, else the source's (ProviderOption.QueryEvaluation). */
    @Override
    public QueryResult createReader(ProtocolRequest request) throws Exception {
        Object evaluation = ((ClientConfig) getConnection()).getValue(ProviderOption.QueryEvaluation);
        TableName table = request.getConnection().getTable();
        if (!(evaluation instanceof Class) || table != null && isSystem(table.getCatalog(), table.getSchema(), table.getName())) {
            return super.createReader(request);
        }
        MessageProcessor validator = (MessageProcessor) ((Class) evaluation).getDeclaredConstructor().newInstance();
        validator.setListener(getConnection());
        return validator.createReader(request);
    }

    @Override
    public ColumnsAndIndexes execute(ConnectionSession session) throws Exception {
        return isSystem(session) ? super.execute(session) : this.commandFactory.execute(session);
    }
}
