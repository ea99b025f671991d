package ObroVo;

/**
 * The plan of a statement: the queries that are pushed to the source (more than one when the
 * query is sliced) and whether the driver has to process their rows itself.
 */
public class QueryPlan {
    private final QueryExpression[] queries;
    private final boolean localProcessing;

    public QueryPlan(QueryExpression[] queries, boolean localProcessing) {
        this.queries = queries == null ? new QueryExpression[0] : queries;
        this.localProcessing = localProcessing;
    }

    /**
     * The plan of a statement that is pushed as it is; a SELECT that joins or derives tables,
     * groups, removes duplicates, sorts or limits its rows needs local processing.
     */
    public static QueryPlan create(QueryExpression statement, CrmBaseStatement owner) {
        QueryExpressionNode select = statement == null ? null : statement.getSelect();
        boolean local = false;
        if (select != null) {
            TableName table = select.getTable();
            local = select.isMultiTable() || select.isGrouped() || select.isDistinct() || !select.getOrderBy().isEmpty()
                    || select.getLimitClause() != null || select.getOffsetClause() != null
                    || (table != null && (table.isDerived() || table.isNested()));
        }
        return new QueryPlan(statement == null ? null : new QueryExpression[] { statement }, local);
    }

    public QueryExpression[] getQueries() {
        return queries;
    }

    public boolean requiresLocalProcessing() {
        return localProcessing;
    }
}
