package ObroVo;

/**
 * One WHEN clause of a MERGE statement: WHEN MATCHED [AND condition] THEN UPDATE SET ... or
 * DELETE, or WHEN NOT MATCHED [AND condition] THEN INSERT (see MergeInsertOp).
 */
public class MergeOperation {

    private final MergeOperationType type;

    private ExpressionList<ColumnExpression> assignments = new ExpressionList<ColumnExpression>();

    private AbstractTask condition;

    public MergeOperation(MergeOperationType type) {
        this.type = type;
    }

    public MergeOperationType getType() {
        return this.type;
    }

    /**
     * The SET list of an update: each column with the value it gets.
     */
    public ExpressionList<ColumnExpression> getAssignments() {
        return this.assignments;
    }

    public void setAssignments(ExpressionList<ColumnExpression> assignments) {
        this.assignments = assignments;
    }

    /**
     * The AND condition of the WHEN clause, or null.
     */
    public AbstractTask getCondition() {
        return this.condition;
    }

    public void setCondition(AbstractTask condition) {
        this.condition = condition;
    }
}
