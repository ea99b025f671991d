package ObroVo;

/**
 * The condition EXISTS (sub-query).
 */
public class ExistsPredicate extends AbstractTask {

    private final QueryExpressionNode subquery;

    public ExistsPredicate(QueryExpressionNode subquery) {
        this.subquery = subquery;
    }

    public QueryExpressionNode getSubquery() {
        return this.subquery;
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    /**
     * Visits the condition, then the sub-query.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (this.subquery != null) {
            this.subquery.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        ExistsPredicate copy = new ExistsPredicate(this.subquery == null ? null : (QueryExpressionNode) this.subquery.clone());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return "EXISTS (" + this.subquery + ")";
    }
}
