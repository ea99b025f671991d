package ObroVo;

import java.util.ArrayList;

/**
 * The base of the PostgreSQL change readers: reads the changes of the selected table from a
 * logical replication slot. The slot's decoding plugin (test_decoding or wal2json) is looked up in
 * pg_replication_slots; a subclass builds the query over pg_logical_slot_peek_changes, and the rows
 * it returns are decoded by the plugin's parser into the table's columns.
 */
abstract class BaseChangeQuery implements RequestExecutor
{
    protected static String LSN_COLUMN = "lsn";

    protected PostgreSQLConnector adapter;
    protected String slotName;
    protected MetadataSource config;

    protected BaseChangeQuery(PostgreSQLConnector adapter, String slotName, MetadataSource config) {
        this.adapter = adapter;
        this.slotName = slotName;
        this.config = config;
    }

    @Override
    public ColumnAlterSpec createSession(ConnectionSession session, EmptyList parameters) throws Exception {
        return executeQuery(session, parameters);
    }

    /**
     * Runs the change query for the table that the session's query selects and returns its rows
     * decoded into the selected columns. A condition on the lsn column gives the position after
     * which changes are read.
     */
    public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList parameters) throws Exception {
        if (StringUtils.isNullOrEmpty(this.slotName)) {
            throw new ConnectorException2("[PGSQL CDC]", "The logical replication slot is not set.");
        }
        QueryExpressionNode query = session.getRequest().getConnection().getSelect();
        TableName table = query.getTable();
        ColumnMetadata[] tableColumns = this.adapter.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
        if (tableColumns == null || tableColumns.length == 0) {
            throw new ConnectorException2("[PGSQL CDC]", StringUtils.format("The table {0} does not exist.", table.getName()));
        }

        ColumnMetadata[] columns = tableColumns;
        ExpressionList select = query.getColumns();
        if (select != null && select.size() > 0 && !(select.size() == 1 && select.get(0) instanceof AllColumnsExpression)) {
            ArrayList<ColumnMetadata> selected = new ArrayList<ColumnMetadata>();
            for (ColumnExpression column : (ExpressionList<ColumnExpression>) select) {
                for (ColumnMetadata info : tableColumns) {
                    if (StringUtils.equalsIgnoreCase(info.getColumnName(), column.getName())) {
                        selected.add(info);
                    }
                }
            }
            columns = selected.toArray(new ColumnMetadata[selected.size()]);
        }

        String lsn = null;
        ValueExpression lsnValue = ConnectionHelper.findFirstMatchingExpression(query.getWhere(), LSN_COLUMN, false);
        if (lsnValue instanceof ParameterInfo) {
            ValueFormatter2 parameter = ConnectionHelper.findParameterForPlaceholder(parameters, (ParameterInfo) lsnValue);
            if (parameter != null && parameter.getValue() != null) {
                lsn = parameter.getValue().toString();
            }
        }

        String plugin = readPlugin();
        String sql = buildQuery(this.slotName, table, plugin, lsn);
        session.setRequest(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1));
        ColumnAlterSpec changes = this.adapter.executeQuery(session, new EmptyList(), 0);

        TypedQueryBase parser = StringUtils.isEqual(plugin, "wal2json") ? new ChangeLogParser() : new ChangeEvent();
        return new BufferedResultSet(columns, tableColumns, session, changes, parser);
    }

    @Override
    public void close() throws Exception {
    }

    /**
     * The query that reads the changes of the table from the slot after the lsn (all changes when
     * it is empty), for the decoding plugin.
     */
    protected abstract String buildQuery(String slotName, TableName tableName, String pluginName, String slotLsn)
        throws Exception;

    /**
     * The table's name as test_decoding writes it with quote_all_identifiers on: "schema"."table".
     */
    protected String formatTableName(TableName tableName) {
        String name = quote(tableName.getName());
        return StringUtils.isNullOrEmpty(tableName.getSchema()) ? name : quote(tableName.getSchema()) + "." + name;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The decoding plugin of the replication slot.
     */
    private String readPlugin() throws Exception {
        EmptyList params = new EmptyList();
        params.add(new ValueFormatter2("slot_name", this.slotName));
        ResultSetReader reader = this.adapter.executeQuery("SELECT plugin FROM pg_replication_slots WHERE slot_name = ?", params);
        try {
            if (!reader.next()) {
                throw new ConnectorException2("[PGSQL CDC]", "The logical replication slot does not exist: " + this.slotName);
            }
            return reader.getString("plugin");
        } finally {
            reader.close();
        }
    }
}
