package ObroVo;

/**
 * A node with one operand and an operator applied to its value: the operand is a condition or
 * value of the query, or the first child node when it has one.
 */
public abstract class UnaryExpression extends AbstractNode {
    private ValueExpression operand;

    protected UnaryExpression(String operator, ExpressionNode parent) {
        super(operator, parent);
    }

    public ValueExpression getOperand() {
        return operand;
    }

    public void setOperand(ValueExpression operand) {
        this.operand = operand;
    }

    /**
     * The operator applied to the value of the operand.
     */
    protected SqlValue applyOperator(SqlValue operand) {
        return operand;
    }

    protected SqlValue evaluate(SqlValue operand) {
        return applyOperator(operand);
    }

    /**
     * The value of the operand: a child node's value, else the operand's bound value.
     */
    protected SqlValue operandValue(FetchRequest request) throws Exception {
        SqlValue fromChild = super.fetch(request);
        if (fromChild != null) {
            return fromChild;
        }
        if (operand != null && (operand.hasParameter() || operand.isConstant())) {
            return new ResultEntry(operand.getParameter().getValue(), -1, null);
        }
        return BooleanValues.NULL_VALUE;
    }

    @Override
    public SqlValue fetch(FetchRequest request) throws Exception {
        return evaluate(operandValue(request));
    }
}
