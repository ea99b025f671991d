package ObroVo;

/**
 * A MERGE statement: MERGE INTO target USING source ON condition, followed by WHEN clauses.
 * The target is the statement's table and the ON condition its WHERE condition.
 */
public class MergeQuery extends JoinQueryExpression {

    private TableName source;

    private ExpressionList<MergeOperation> operations = new ExpressionList<MergeOperation>();

    public MergeQuery(ValueResolver resolver) {
        super(resolver);
    }

    /**
     * The table or derived table that is merged into the target.
     */
    public TableName getSource() {
        return source;
    }

    public void setSource(TableName source) {
        this.source = source;
    }

    /**
     * The WHEN clauses in their order.
     */
    public ExpressionList<MergeOperation> getOperations() {
        return operations;
    }

    /**
     * Visits the statement, the target, the source, the ON condition and the WHEN clauses.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (table != null) {
            table.accept(visitor);
        }
        if (source != null) {
            source.accept(visitor);
        }
        if (where != null) {
            where.accept(visitor);
        }
        for (MergeOperation operation : operations) {
            if (operation.getCondition() != null) {
                operation.getCondition().accept(visitor);
            }
            for (ColumnExpression column : operation.getAssignments()) {
                column.accept(visitor);
            }
            if (operation instanceof MergeInsertOp) {
                for (ColumnExpression column : ((MergeInsertOp) operation).getRows()) {
                    column.accept(visitor);
                }
            }
        }
    }

    /**
     * A copy with its own target, source and condition; the WHEN clauses are shared.
     */
    @Override
    public Object clone() {
        MergeQuery copy = new MergeQuery(resolver);
        copy.copyFrom(this);
        copy.source = source == null ? null : (TableName) source.clone();
        copy.operations = new ExpressionList<MergeOperation>(operations.size());
        copy.operations.addAll(operations);
        return copy;
    }
}
