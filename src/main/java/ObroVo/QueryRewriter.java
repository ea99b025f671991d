package ObroVo;

/**
 * The base of the rules that rewrite a query into an equal one that a source runs better (see
 * MinMaxPushdownRule and AverageRewriter): rewrite returns the new query, or null when the rule
 * does not apply. The rules find the functions of the query with the function resolver they are
 * given; the functions they may rewrite are the aggregates.
 */
abstract class QueryRewriter {
    private final QueryContext context;
    private final QueryHandler functions;

    protected QueryRewriter(QueryContext context, QueryHandler functions) {
        this.context = context;
        this.functions = functions;
    }

    protected QueryContext getContext() {
        return context;
    }

    protected abstract QueryExpressionNode rewrite(QueryContext context) throws Exception;

    /**
     * The function an expression calls, or null for another expression or an unknown function.
     */
    protected FunctionDescriptor findFunction(ValueExpression expression) throws Exception {
        if (!(expression instanceof FunctionExpression) || functions == null) {
            return null;
        }
        return functions.resolve((FunctionExpression) expression);
    }

    /**
     * True for a function that the rule may rewrite: an aggregate.
     */
    protected boolean isSupported(FunctionDescriptor function) {
        return function != null && function.isAggregate();
    }

    /**
     * Rewrites the query that an INSERT reads its rows from with the rewrite rules: the first rule
     * that applies gives the new query; without one the query stays as it is.
     */
    public static QueryExpression rewrite(QueryExpression query, InsertCommand command) throws Exception {
        FunctionCatalog functions = new FunctionCatalog(null, FunctionRegistry.DEFAULT);
        FunctionDescriptor[] aggregates = { new CountFunction(), new CountBigFunction(), new AvgFunction(), new VarSampFunction(), new VarPopFunction(),
            new StddevSampFunction(), new StddevPopFunction(), new MaxFunction(), new MinAggregateFunction(), new SumFunction(), new SumIntegralFunction(),
            new FirstValueFunction(), new LagFunction(), new LeadFunction(), new CumeDistFunction(), new NtileFunction(), new RankFunction() };
        for (FunctionDescriptor f : aggregates) {
            functions.register(f);
        }
        QueryContext context = new DefaultQueryContext(null, new ProtocolRequest(query, 1), null, null);
        QueryRewriter[] rules = { new MinMaxPushdownRule(context, functions), new AverageRewriter(context, functions) };
        for (QueryRewriter rule : rules) {
            QueryExpressionNode rewritten = rule.rewrite(context);
            if (rewritten != null) {
                return new QueryExpression(rewritten);
            }
        }
        return query;
    }
}
