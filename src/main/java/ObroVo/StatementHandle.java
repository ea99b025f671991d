/*
 * A statement prepared through a connection: the statement object, whether it is a query, the
 * columns of its result and its named parameters, kept until the statement is run.
 */
package ObroVo;

public class StatementHandle {
    private final boolean query;
    private Object statement;
    private ColumnInfo5[] columns = new ColumnInfo5[0];
    private ValueFormatter2[] parameters = new ValueFormatter2[0];

    public StatementHandle(boolean query) {
        this.query = query;
    }

    /**
     * True when the statement is a SELECT.
     */
    public boolean isQuery() {
        return this.query;
    }

    public Object getStatement() {
        return this.statement;
    }

    public void setStatement(Object statement) {
        this.statement = statement;
    }

    public ColumnInfo5[] getColumns() {
        return this.columns;
    }

    public void setColumns(ColumnInfo5[] columns) {
        this.columns = columns == null ? new ColumnInfo5[0] : columns;
    }

    public ValueFormatter2[] getParameters() {
        return this.parameters;
    }

    public void setParameters(ValueFormatter2[] parameters) {
        this.parameters = parameters == null ? new ValueFormatter2[0] : parameters;
    }
}
