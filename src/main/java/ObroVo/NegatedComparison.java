package ObroVo;

/**
 * A negated condition: NOT followed by a condition.
 */
public class NegatedComparison extends AbstractTask {

    private final ValueExpression condition;

    public NegatedComparison(ValueExpression condition) {
        this.condition = condition;
    }

    /**
     * The condition that is negated.
     */
    public ValueExpression getCondition() {
        return this.condition;
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    /**
     * Visits the negation, then the condition.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (this.condition != null) {
            this.condition.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        NegatedComparison copy = new NegatedComparison(this.condition == null ? null : (ValueExpression) this.condition.clone());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return "NOT (" + this.condition + ")";
    }
}
