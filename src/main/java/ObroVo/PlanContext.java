package ObroVo;

/**
 * What a query plan is made and run with: the data access that evaluates and runs queries (the
 * ExecModel), the session the queries run for and the query options.
 */
class PlanContext {
    private final DataAccessProvider provider;
    private final ConnectionSession session;
    private final QueryOptions options;

    public PlanContext(DataAccessProvider provider, ConnectionSession session, QueryOptions options) {
        this.provider = provider;
        this.session = session;
        this.options = options == null ? QueryOptions.DEFAULT : options;
    }

    /**
     * The source's evaluation of the request: what of it the source can run.
     */
    public QueryResult checkSupport(ProtocolRequest request) throws Exception {
        return provider.evaluate(request);
    }

    public DataAccessProvider getProvider() {
        return provider;
    }

    public ConnectionSession getSession() {
        return session;
    }

    public QueryOptions getOptions() {
        return options;
    }

    /**
     * The context to run a query in, with the values bound to the columns it refers to.
     */
    public QueryContext createContext(QueryExpressionNode select, InsertValues values) {
        EmptyList parameters = session instanceof QueryContext ? ((QueryContext) session).getParameters() : new EmptyList();
        return provider.createContext(session, new QueryExpression(select), parameters, values);
    }

    public ColumnAlterSpec execute(QueryContext context) throws Exception {
        return provider.executeQuery(context, context.getParameters(), 0);
    }
}
