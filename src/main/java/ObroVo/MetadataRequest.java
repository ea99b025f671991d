package ObroVo;

/**
 * A sub-query used as a value: the right side of IN (SELECT ...), a scalar sub-query in a
 * select list or an assignment, or the source of a derived row set.
 */
public class MetadataRequest extends NestedExpression {

    private final QueryExpressionNode query;

    public MetadataRequest(QueryExpressionNode query) {
        this.query = query;
    }

    public QueryExpressionNode getQuery() {
        return this.query;
    }

    /**
     * The expression of the first item of the sub-query's select list, the value it yields; null
     * when it has none.
     */
    public ValueExpression getExpression() {
        if (this.query == null || this.query.getColumns() == null || this.query.getColumns().isEmpty()) {
            return null;
        }
        return this.query.getColumns().get(0);
    }

    /**
     * Visits the sub-query.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        if (this.query != null) {
            this.query.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        MetadataRequest copy = new MetadataRequest(this.query == null ? null : (QueryExpressionNode) this.query.clone());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return "(" + this.query + ")";
    }
}
