package ObroVo;

/**
 * A condition that compares a column with a value: target operator value. As a binding it binds
 * the column to the value, which a filtered sub-query uses in place of the column.
 */
public class FilterCondition extends PredicateNode implements InsertValue {
    private final ColumnReferenceNode target;
    private final ComparisonOperator operator;
    private final ExpressionNode value;

    public FilterCondition(ColumnReferenceNode target, ComparisonOperator operator, ExpressionNode value, ExpressionNode parent) {
        super(String.valueOf(target) + " " + operator + " " + value, parent);
        this.target = target;
        this.operator = operator;
        this.value = value;
        addChild(target);
        addChild(value);
    }

    @Override
    public ColumnReferenceNode getTarget() {
        return target;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    /**
     * A new condition with the same column, operator and value, under no parent yet.
     */
    public FilterCondition copy() {
        return new FilterCondition(target, operator, value, null);
    }

    @Override
    public Value getValue(Row row) throws Exception {
        return value == null ? new Value() : value.evaluate(row);
    }
}
