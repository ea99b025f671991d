/*
 * A SELECT that the driver builds over tables it adds one by one (addTable) and that reads the
 * rows of another statement (addJoin): it takes that statement's select list, all columns when the
 * statement names none, and its WHERE condition.
 */
package ObroVo;

class SelectNode extends QueryExpression2 {

    public SelectNode(ValueResolver resolver) {
        super(resolver);
    }

    /** Adds a table to the FROM list; the first one is the table of the select. */
    public void addTable(TableName table) {
        this.tables.add(table);
        if (this.table == null) {
            this.table = table;
        }
    }

    /** Reads the rows of the statement: its select list (or all columns) and its condition. */
    public void addJoin(JoinQueryExpression statement) {
        this.columns = new ExpressionList<ColumnExpression>();
        if (statement.getColumns() != null && !statement.getColumns().isEmpty()) {
            this.columns.addAll(statement.getColumns());
        } else {
            this.columns.add(new AllColumnsExpression());
        }
        this.where = statement.getWhere();
    }
}
