/*
 * Query node of type ADD_CONSTRAINT that carries a constraint and the table it targets; the
 * one-argument constructor leaves the target null for callers that supply no table.
 */
package ObroVo;

public final class AddConstraintAction extends QueryBase {
    private final TableName target;
    private final ConstraintBase constraint;

    public AddConstraintAction(TableName target, ConstraintBase constraint) {
        super(TableChangeType.ADD_CONSTRAINT);
        this.target = target;
        this.constraint = constraint;
    }

    public AddConstraintAction(ConstraintBase constraint) {
        this((TableName) null, constraint);
    }

    public ConstraintBase getConstraint() {
        return this.constraint;
    }

    public TableName getTarget() {
        return this.target;
    }
}
