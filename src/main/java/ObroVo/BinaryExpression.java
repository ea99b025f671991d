package ObroVo;

/**
 * An arithmetic or string operation on two operands, e.g. price * 2 or first || last.
 */
public class BinaryExpression extends NestedExpression {

    private final BinaryOperator operator;

    private final ValueExpression left;

    private final ValueExpression right;

    public BinaryExpression(BinaryOperator operator, ValueExpression left, ValueExpression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
        if (left != null) {
            left.attach(this);
        }
        if (right != null) {
            right.attach(this);
        }
    }

    public BinaryOperator getOperator() {
        return this.operator;
    }

    public ValueExpression getLeft() {
        return this.left;
    }

    public ValueExpression getRight() {
        return this.right;
    }

    /**
     * True when both operands are constants.
     */
    @Override
    public boolean isConstant() {
        return this.left != null && this.left.isConstant() && this.right != null && this.right.isConstant();
    }

    /**
     * Visits both operands.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        if (this.left != null) {
            this.left.accept(visitor);
        }
        if (this.right != null) {
            this.right.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        BinaryExpression copy = new BinaryExpression(this.operator,
                this.left == null ? null : (ValueExpression) this.left.clone(),
                this.right == null ? null : (ValueExpression) this.right.clone());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return "(" + this.left + " " + this.operator + " " + this.right + ")";
    }
}
