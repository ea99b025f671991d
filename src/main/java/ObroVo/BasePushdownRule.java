package ObroVo;

/**
 * A rewrite rule whose new query is pushed to the source: createPlan rewrites the query of the
 * context (a copy of it when asked) and returns the source's evaluation of the new query, or null
 * when the rule does not apply or the source can run nothing of the new query.
 */
abstract class BasePushdownRule extends QueryRewriter {
    protected BasePushdownRule(QueryContext context, QueryHandler functions) {
        super(context, functions);
    }

    protected QueryResult createPlan(PlanContext planContext, QueryContext context, boolean clone) throws Exception {
        QueryContext target = context;
        if (clone) {
            QueryExpression copy = (QueryExpression) context.getRequest().getConnection().clone();
            target = new DefaultQueryContext(context, new ProtocolRequest(copy, context.getRequest().getType()), context.getParameters(), context.getConfig());
        }
        QueryExpressionNode rewritten = rewrite(target);
        if (rewritten == null) {
            return null;
        }
        QueryResult result = planContext.checkSupport(new ProtocolRequest(new QueryExpression(rewritten), context.getRequest().getType()));
        return result == null || result.getState() == CompletenessLevel.None ? null : result;
    }
}
