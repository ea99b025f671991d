package ObroVo;

/**
 * A DELETE statement: the table, the WHERE condition and, for a delete of the rows that a
 * query returns (DELETE FROM table SELECT ...), that query.
 */
public class AlterRequest extends JoinQueryExpression {

    private QueryExpressionNode selectQuery;

    public AlterRequest(ValueResolver resolver) {
        super(resolver);
    }

    /**
     * The query that gives the rows to delete, or null.
     */
    public QueryExpressionNode getSelectQuery() {
        return selectQuery;
    }

    public void setSelectQuery(QueryExpressionNode selectQuery) {
        this.selectQuery = selectQuery;
    }

    /**
     * Visits the statement, its table, its condition and its query.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (table != null) {
            table.accept(visitor);
        }
        if (where != null) {
            where.accept(visitor);
        }
        if (selectQuery != null) {
            selectQuery.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        AlterRequest copy = new AlterRequest(resolver);
        copy.copyFrom(this);
        copy.selectQuery = selectQuery == null ? null : (QueryExpressionNode) selectQuery.clone();
        return copy;
    }
}
