package ObroVo;

/**
 * An UPDATE statement: the table, the SET assignments as the column list (each a column with
 * the value it gets), the WHERE condition and, for an update whose values come from a query,
 * that SELECT.
 */
public class BinaryValue extends JoinQueryExpression {
    private QueryExpressionNode select;

    public BinaryValue(ValueResolver resolver) {
        super(resolver);
    }

    /**
     * The SELECT that supplies the rows to update, or null.
     */
    public QueryExpressionNode getSelect() {
        return select;
    }

    public void setSelect(QueryExpressionNode select) {
        this.select = select;
    }

    /**
     * The WHERE condition of a joined update (one whose table is joined to other tables) split at
     * AND, for the driver to run the update row by row; empty for an update of one table, which
     * the source runs as it is.
     */
    public ExpressionList<ValueExpression> getFilters() {
        ExpressionList<ValueExpression> filters = new ExpressionList<ValueExpression>();
        if (isMultiTable()) {
            addConditions(where, filters);
        }
        return filters;
    }

    private static void addConditions(ValueExpression condition, ExpressionList<ValueExpression> filters) {
        if (condition instanceof LogicalFilter && ((LogicalFilter) condition).getOperator() == LogicalOperator.And) {
            addConditions(((LogicalFilter) condition).getLeft(), filters);
            addConditions(((LogicalFilter) condition).getRight(), filters);
        } else if (condition != null) {
            filters.add(condition);
        }
    }

    @Override
    protected void copyFrom(JoinQueryExpression other) {
        super.copyFrom(other);
        if (other instanceof BinaryValue) {
            QueryExpressionNode s = ((BinaryValue) other).select;
            this.select = s == null ? null : (QueryExpressionNode) s.clone();
        }
    }

    /**
     * Hands the statement, its table, assignments, condition and source query to the visitor.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (table != null) {
            table.accept(visitor);
        }
        for (ColumnExpression column : columns) {
            column.accept(visitor);
        }
        if (where != null) {
            where.accept(visitor);
        }
        if (select != null) {
            select.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        BinaryValue copy = new BinaryValue(resolver);
        copy.copyFrom(this);
        return copy;
    }
}
