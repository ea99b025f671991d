package ObroVo;

/**
 * A data access that runs queries itself (the ExecModel): besides the calls of every data access
 * it evaluates what its source can run, creates the contexts of the queries it runs and the
 * executables of their parts, and runs a query node, decomposed where needed.
 */
public interface DataAccessProvider extends MetadataConnection {
    ClientConfig getClientConfig();

    /**
     * The source's evaluation of a request: which clauses it can run.
     */
    QueryResult evaluate(ProtocolRequest request) throws Exception;

    QueryOptions getOptions();

    /**
     * The data access at the top of the connection's chain.
     */
    MetadataConnection getDataAccess();

    QueryContext createContext(ConnectionSession session, QueryExpression expression, EmptyList params, InsertValues settings);

    /**
     * The executable of a part of a decomposed query: a sub-query, or the table when the node is
     * no query.
     */
    ExecutionResult execute(JoinQueryExpression queryNode, ExecutionContext context, TableName primary, JoinType join) throws Exception;

    void logQuery(ConnectionSession info);

    ColumnAlterSpec executeNode(QueryContext session, int fetchHint, boolean decompose) throws Exception;

    ColumnsAndIndexes getColumnsAndIndexes(ConnectionSession info) throws Exception;

    /**
     * The columns and indexes of a prepared statement's result.
     */
    default ColumnsAndIndexes execute(ConnectionSession session) throws Exception {
        return getColumnsAndIndexes(session);
    }
}
