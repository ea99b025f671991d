package ObroVo;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalFilter extends AbstractTask {

    private final ValueExpression left;

    private final LogicalOperator operator;

    private final ValueExpression right;

    public LogicalFilter(ValueExpression left, LogicalOperator operator, ValueExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
        if (left != null) {
            left.attach(this);
        }
        if (right != null) {
            right.attach(this);
        }
    }

    public ValueExpression getLeft() {
        return this.left;
    }

    public LogicalOperator getOperator() {
        return this.operator;
    }

    public ValueExpression getRight() {
        return this.right;
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    /**
     * Visits the filter, then both sides.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (this.left != null) {
            this.left.accept(visitor);
        }
        if (this.right != null) {
            this.right.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        LogicalFilter copy = new LogicalFilter(this.left == null ? null : (ValueExpression) this.left.clone(), this.operator,
                this.right == null ? null : (ValueExpression) this.right.clone());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return "(" + this.left + " " + this.operator + " " + this.right + ")";
    }
}
