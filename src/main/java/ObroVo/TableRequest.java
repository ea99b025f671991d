package ObroVo;

/**
 * An ALTER TABLE statement: the table and the change made to it (an AddColumnOperation, a
 * RenameTableStatement or another QueryBase change).
 */
public class TableRequest extends JoinQueryExpression {

    private boolean ifExists;

    private QueryBase operation;

    public TableRequest(ValueResolver resolver) {
        super(resolver);
    }

    /**
     * @param ifExists true for ALTER TABLE IF EXISTS
     */
    public TableRequest(boolean ifExists, QueryBase operation) {
        super(null);
        this.ifExists = ifExists;
        this.operation = operation;
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public QueryBase getOperation() {
        return operation;
    }

    public void setOperation(QueryBase operation) {
        this.operation = operation;
    }

    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (table != null) {
            table.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        TableRequest copy = new TableRequest(ifExists, operation);
        copy.copyFrom(this);
        return copy;
    }
}
