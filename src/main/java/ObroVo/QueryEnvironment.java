package ObroVo;

import java.util.HashSet;

/**
 * What a query sees while it runs: its connection, the readers and date formats of the endpoints,
 * its parameters, mode, plan and options, the sinks its rows and columns go to and the tables it
 * reads.
 */
public interface QueryEnvironment {
    ClientConfig getConnection();

    DateFormatOptions getEndpoint(boolean primary);

    TypedValueReader getReader(boolean primary);

    boolean useRsbTime();

    boolean isPending();

    void setPending(boolean pending);

    RowSink getRowSink();

    ColumnSink getColumnSink();

    boolean isCaseInsensitive();

    QueryInfo getQueryInfo();

    EmptyList getParameters();

    int getMode();

    InsertValues getConfig();

    TableName getTable();

    QueryPlan getPlan();

    QueryOptions getOptions();

    HashSet<TableName> getTables();

    void setTables(HashSet<TableName> tables);

    QueryContext getContext();

    ValueFormatter2 findParameter(String name) throws Exception;

    /**
     * The decomposer of the environment's query, which slices and decomposes it.
     */
    default QueryDecomposer getSlicer() {
        QueryContext context = getContext();
        QueryExpressionNode query = context == null || context.getRequest() == null || context.getRequest().getConnection() == null
                ? null : context.getRequest().getConnection().getSelect();
        return new QueryDecomposer(query, getConnection(), getOptions());
    }
}
