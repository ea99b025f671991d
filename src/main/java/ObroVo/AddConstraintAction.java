package ObroVo;

public final class AddConstraintAction extends QueryBase {
    private final TableName target;
    private final ConstraintDefinition constraint;

    public AddConstraintAction(TableName target, ConstraintDefinition constraint) {
        super(TableChangeType.ADD_CONSTRAINT);
        this.target = target;
        this.constraint = constraint;
    }

    public AddConstraintAction(ConstraintDefinition constraint) {
        this((TableName) null, constraint);
    }

    public ConstraintDefinition getConstraint() {
        return this.constraint;
    }

    public TableName getTarget() {
        return this.target;
    }
}
