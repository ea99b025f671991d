package ObroVo;

/**
 * Base of the statements that write rows into a table from a VALUES list or from a query:
 * INSERT (ScalarValue) and UPSERT (ArrayValue). The column list holds the target columns, each
 * with its value of the first row when the rows are given by VALUES.
 */
public abstract class DataModificationQuery extends JoinQueryExpression {

    protected ExpressionList<ValueExpression[]> rows = new ExpressionList<ValueExpression[]>();

    protected QueryExpressionNode sourceQuery;

    protected DataModificationQuery(ValueResolver resolver) {
        super(resolver);
    }

    /**
     * The rows of the VALUES list, each with one value per column; empty when the rows come
     * from a query.
     */
    public ExpressionList<ValueExpression[]> getRows() {
        return rows;
    }

    /**
     * The query that gives the rows (INSERT ... SELECT), or null.
     */
    public QueryExpressionNode getSourceQuery() {
        return sourceQuery;
    }

    public void setSourceQuery(QueryExpressionNode sourceQuery) {
        this.sourceQuery = sourceQuery;
    }

    @Override
    protected void copyFrom(JoinQueryExpression other) {
        super.copyFrom(other);
        if (other instanceof DataModificationQuery) {
            DataModificationQuery q = (DataModificationQuery) other;
            this.rows = new ExpressionList<ValueExpression[]>(q.rows.size());
            for (ValueExpression[] row : q.rows) {
                ValueExpression[] copy = new ValueExpression[row.length];
                for (int i = 0; i < row.length; i++) {
                    copy[i] = row[i] == null ? null : (ValueExpression) row[i].clone();
                }
                this.rows.add(copy);
            }
            this.sourceQuery = q.sourceQuery == null ? null : (QueryExpressionNode) q.sourceQuery.clone();
        }
    }

    /**
     * Visits the statement, its table, its columns, the values of every row and the query.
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
        for (ValueExpression[] row : rows) {
            for (ValueExpression value : row) {
                if (value != null) {
                    value.accept(visitor);
                }
            }
        }
        if (sourceQuery != null) {
            sourceQuery.accept(visitor);
        }
    }
}
