/*
 * Adapts a CoreConnection to the ValueHolder interface by forwarding transaction, metadata and
 * statement calls to it. Metadata lookups build a MetadataOptions from the connection's
 * ExpandCatalogSchemas option and then ask the connection for table, column, procedure or
 * privilege data. prepareStatement builds a statement through the connection's statement factory,
 * opens it once to read the result columns, and collects its named parameters into a
 * StatementHandle. executeStatement later runs that handle, while the other execute methods build
 * a fresh statement for each call.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class ConnectionAdapter extends ValueHolder {
    private CoreConnection connection;

    public ConnectionAdapter(CoreConnection connection, String name, String value) {
        super(name, value);
        this.connection = connection;
    }

    @Override
    public void commit() throws Exception {
        connection.commit();
    }

    @Override
    public void rollback() throws Exception {
        connection.rollback();
    }

    @Override
    public TableInfo[] getStatistics(String catalogName, String schemaName, String tableName) throws Exception
    {
        MetadataOptions options = new MetadataOptions();
        // The option defaults to true when the connection has no value for ExpandCatalogSchemas.
        options.expandCatalogSchemas = connection.getBool(ProviderOption.ExpandCatalogSchemas, true);
        options.includeDetails = true;

        NameListProvider nameLists = connection.getNameLists();
        // This differs from getStatisticsForTable only in the name list passed: the keys of the
        // connection's name lists here, and their value names there.
        return connection.getTableInfos(catalogName, schemaName, tableName, nameLists.getKeys(), options);
    }

    @Override
    public TableInfo[] getStatisticsForTable(String catalogName, String schemaName, String tableName) throws Exception
    {
        MetadataOptions options = new MetadataOptions();
        options.expandCatalogSchemas = connection.getBool(ProviderOption.ExpandCatalogSchemas, true);
        options.includeDetails = true;

        NameListProvider nameLists = connection.getNameLists();
        return connection.getTableInfos(catalogName, schemaName, tableName, nameLists.getValueNames(), options);
    }

    @Override
    public ColumnMetadata[] getTables(String catalogName, String schemaName, String tableName) throws Exception {
        return connection.getColumns(catalogName, schemaName, tableName);
    }

    @Override
    public ProcedureColumnInfo[] getProcedures(String catalogName, String schemaName, String tableName) throws Exception {
        return connection.getProcedureColumns(catalogName, schemaName, tableName);
    }

    @Override
    public ColumnPrivilege[] getColumnPrivileges(String catalog, String table) throws Exception {
        // The null and false arguments are fixed, so only catalog and table narrow the lookup.
        return connection.lookupPrivileges(catalog, table, null, false);
    }

    @Override
    public StatementHandle prepareStatement(QueryExpression query) throws Exception{
        CrmBaseStatement stmt = connection.getStatementFactory().createDescriptorFor(connection, query);
        // Only SELECT statements are flagged as queries; every other statement type gets a handle
        // with isQuery false.
        boolean isQuery = query.getType() == StatementType.SELECT;
        StatementHandle handle = new StatementHandle(isQuery);
        handle.setStatement(stmt);
        // fetchResultMetadata opens and closes a result on stmt and leaves its mode at 0, so the
        // statement is back in its normal mode when the handle is returned.
        handle.setColumns(fetchResultMetadata(stmt));
        handle.setParameters(collectParameters(stmt));
        return handle;
    }

    @Override
    public ColumnAlterSpec executeStatement(StatementHandle stmt, EmptyList params) throws Exception {
        // The cast assumes the handle was built by prepareStatement, which always stores a
        // CrmBaseStatement; any other statement object throws ClassCastException here.
        CrmBaseStatement stmtCrm = (CrmBaseStatement)stmt.getStatement();
        return stmtCrm.execute(params);
    }

    @Override
    public ColumnAlterSpec executeWithFlags(QueryExpression query, EmptyList params, int flags) throws Exception {
        StatementCreator creator = new StatementCreator();
        CrmBaseStatement stmt = creator.createDescriptorFor(connection, query);
        return stmt.execute(params);
    }

    @Override
    public int executeUpdate(QueryExpression query, EmptyList params) throws Exception {
        StatementCreator creator = new StatementCreator();
        CrmBaseStatement stmt = creator.createDescriptorFor(connection, query);
        ColumnAlterSpec driverResult = stmt.execute(params);
        
        // The finally block closes the result even if getUpdateCount throws, and the count read
        // before closing is what gets returned.
        try {
            int totalCount = driverResult.getRowCount();
            return totalCount;
        } finally {
            driverResult.close();
        }
    }

    @Override
    public ColumnAlterSpec executeQuery(String query, EmptyList params) throws Exception {
        CrmBaseStatement stmt = connection.getStatementFactory().createDescriptor(connection, 4, query);
        CallableInfo callableInfo = null;
        
        // A null or empty list skips the naming step, and the statement runs with params
        // unchanged.
        if (params != null && params.size() > 0) {
            for (int i = 0; i < params.size(); i++) {
                ValueFormatter2 param = params.get(i);
                // Unnamed parameters take their names from the statement's parameter description
                if (param.getName() == null) {
                    // The parameter description is fetched at most once, and only when an unnamed
                    // parameter is found; if all parameters already have names, describeParameters
                    // is never called.
                    if (callableInfo == null) {
                        callableInfo = connection.describeParameters(null, null, query);
                    }
                    // Names are matched by position: for parameters [unnamed, "@b"], the first
                    // takes the name at index 0 of the description and "@b" keeps its own name.
                    param.setName(callableInfo.getParamName(i));
                }
            }
        }
        
        return stmt.execute(params);
    }

    @Override
    public QueryExpression rewriteStatement(QueryExpression query, EmptyList params) throws Exception {
        return query;
    }
    
    private static ColumnInfo5[] fetchResultMetadata(CrmBaseStatement stmt) throws Exception
    {
        ColumnAlterSpec resultSet = null;
        
        try
        {
            // The mode is switched to 2 only while the result is opened to read its metadata.
            stmt.setMode(2);
            resultSet = stmt.executeQuery();

            ColumnMetadata[] metaData = resultSet.getColumns();
            return NameValueLists.toColumnInfoArray(metaData);
        }
        finally
        {
            // Resetting the mode and closing the result run even when openResult or getMetaData
            // throws; resultSet stays null when openResult itself failed.
            stmt.setMode(0);
            if (resultSet != null)
                resultSet.close();
        }
    }

    private static ValueFormatter2[] collectParameters(CrmBaseStatement stmt) throws Exception
    {
        // A statement with no parameter list yields an empty array rather than null.
        if (stmt.getQuery().getParameters() == null)
            return new ValueFormatter2[0];
        
        List list = new ArrayList();
        
        for (ParameterInfo paramInfo : stmt.getQuery().getParameters())
        {
            // Unnamed parameters are dropped, so the array can be shorter than the parameter list;
            // each kept entry starts with a null value.
            if (paramInfo.isNamed())
                list.add(new ValueFormatter2(paramInfo.getName(), null));
        }
        
        return (ValueFormatter2[])list.toArray(new ValueFormatter2[0]);
    }
}
