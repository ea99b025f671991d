/*
 * Logical NOT node in an expression tree: it wraps a negated comparison as its only operand, maps
 * that operand through three-valued negation and always reports itself as a condition. prepare
 * stores the evaluation context used when comparing the operand with TRUE and copies the parent's
 * scope, so evaluation relies on prepare having run first.
 */
package ObroVo;

public class NotExpression extends UnaryExpression implements ConditionExpression, ExpressionNode {
    /**
     * Set at construction; it makes isNegated true even when the base class reports no negation.
     */
    private boolean inverted;
    private NegatedComparison condition;
    /**
     * Optional join; when present, hasJoin is true and getTableName reads the name of its table.
     */
    private JoinDefinition table;
    private EvalContext context;

    public NotExpression(NegatedComparison condition, ExpressionNode parent, JoinDefinition table, boolean inverted) {
        super("NOT", parent);
        this.inverted = inverted;
        setOperand(condition);
        this.condition = condition;
        this.table = table;
    }

    @Override
    public JoinDefinition getJoinDefinition() {
        return table;
    }

    @Override
    public void prepare(EvalContext evalContext) throws Exception {
        super.prepare(evalContext);
        context = evalContext;
        ExpressionNode parent = getParent();
        // Without a parent, the scope is left as the base prepare set it.
        if (parent != null)
            setScope(parent.getScope());
    }

    @Override
    protected SqlValue applyOperator(SqlValue operand) {
        // Three-valued NOT: NULL stays NULL, TRUE becomes FALSE, anything else becomes TRUE.
        return operand.isNull() ? BooleanValues.NULL_VALUE
                : operand.compareTo(BooleanValues.TRUE_VALUE, context) == 0 ? BooleanValues.FALSE_VALUE : BooleanValues.TRUE_VALUE;
    }

    @Override
    public boolean isCondition() {
        return true;
    }

    @Override
    public boolean isNegated() {
        return super.isNegated() || inverted;
    }

    @Override
    public boolean hasJoin() {
        return table != null || super.hasJoin();
    }

    @Override
    public String getTableName() {
        // Null comes back both when there is no join and when the join has no table.
        return table == null ? null : (table.getTable() == null ? null : table.getTable().getName());
    }

    @Override
    protected SqlValue evaluate(SqlValue operand) {
        return applyOperator(operand);
    }
}
