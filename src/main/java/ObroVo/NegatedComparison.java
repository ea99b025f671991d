package ObroVo;

/**
 * A negated condition: NOT followed by a condition.
 */
public class NegatedComparison extends AbstractTask {

    private final AbstractTask condition;

    /**
     * @param condition the condition that is negated, an AbstractTask
     */
    public NegatedComparison(ValueExpression condition) {
        this.condition = (AbstractTask) condition;
    }

    /**
     * The condition that is negated.
     */
    public AbstractTask getCondition() {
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
        NegatedComparison copy = new NegatedComparison(this.condition == null ? null : (AbstractTask) this.condition.clone());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return "NOT (" + this.condition + ")";
    }
}
