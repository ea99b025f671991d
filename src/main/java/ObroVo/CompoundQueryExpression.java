package ObroVo;

/**
 * Two queries combined by UNION [ALL], INTERSECT or EXCEPT. The ORDER BY, LIMIT and OFFSET
 * held by the base class apply to the combined rows; the columns and the table are those of
 * the left query.
 */
public class CompoundQueryExpression extends QueryExpressionNode {

    private final QueryExpressionNode left;

    private final String operator;

    private final boolean all;

    private final QueryExpressionNode right;

    /**
     * @param operator UNION, INTERSECT or EXCEPT
     * @param all      true for UNION ALL, which keeps duplicate rows
     */
    public CompoundQueryExpression(ValueResolver resolver, QueryExpressionNode left, String operator, boolean all,
            QueryExpressionNode right) {
        super(resolver);
        this.left = left;
        this.operator = operator;
        this.all = all;
        this.right = right;
    }

    public QueryExpressionNode getLeft() {
        return this.left;
    }

    public QueryExpressionNode getRight() {
        return this.right;
    }

    /**
     * UNION, INTERSECT or EXCEPT.
     */
    public String getOperator() {
        return this.operator;
    }

    /**
     * True when duplicate rows are kept (UNION ALL).
     */
    public boolean isAll() {
        return this.all;
    }

    @Override
    public boolean isUnion() {
        return true;
    }

    @Override
    public TableName getTable() {
        return this.left.getTable();
    }

    @Override
    public ExpressionList<ColumnExpression> getColumns() {
        return this.left.getColumns();
    }

    /**
     * Visits this node, both queries and the ORDER BY items.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        this.left.accept(visitor);
        this.right.accept(visitor);
        for (OrderItem item : orderBy) {
            if (item.getExpression() != null) {
                item.getExpression().accept(visitor);
            }
        }
    }

    @Override
    public Object clone() {
        CompoundQueryExpression copy = new CompoundQueryExpression(resolver, (QueryExpressionNode) this.left.clone(),
                this.operator, this.all, (QueryExpressionNode) this.right.clone());
        copy.copyFrom(this);
        return copy;
    }
}
