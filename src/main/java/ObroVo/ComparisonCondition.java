package ObroVo;

/**
 * A comparison in a condition: left operand, operator and right operand, e.g. a = @p1,
 * name NOT LIKE 'x%' ESCAPE '\' or id IN (1, 2). The right operand of an IN or a quantified
 * comparison can be a sub-query.
 */
public class ComparisonCondition extends AbstractTask {

    private final ValueExpression left;

    private final ComparisonOperator operator;

    private final boolean negated;

    private final ValueExpression right;

    private final ValueExpression escape;

    private String customOperator;

    public ComparisonCondition(ValueExpression left, ComparisonOperator operator, ValueExpression right) {
        this(left, operator, false, right, null);
    }

    public ComparisonCondition(ValueExpression left, ComparisonOperator operator, boolean negated, ValueExpression right) {
        this(left, operator, negated, right, null);
    }

    /**
     * A comparison with a custom operator of the dialect, such as BEGINSWITH.
     */
    public ComparisonCondition(ValueExpression left, String customOperator, boolean negated, ValueExpression right) {
        this(left, ComparisonOperator.CUSTOM, negated, right, null);
        this.customOperator = customOperator;
    }

    public ComparisonCondition(ValueExpression left, ComparisonOperator operator, boolean negated, ValueExpression right,
            ValueExpression escape) {
        this.left = left;
        this.operator = operator == null ? ComparisonOperator.NONE : operator;
        this.negated = negated;
        this.right = right;
        this.escape = escape;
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

    public ValueExpression getRight() {
        return this.right;
    }

    public ComparisonOperator getOperator() {
        return this.operator;
    }

    /**
     * True for a negated comparison such as NOT LIKE or NOT IN.
     */
    public boolean isNegated() {
        return this.negated;
    }

    /**
     * The escape character expression of a LIKE, or null.
     */
    public ValueExpression getEscape() {
        return this.escape;
    }

    /**
     * The sub-query that is the right operand, or null.
     */
    public QueryExpressionNode getSubquery() {
        if (this.right instanceof MetadataRequest) {
            return ((MetadataRequest) this.right).getQuery();
        }
        return null;
    }

    /**
     * The SQL text of the operator including a negation, e.g. "=", "NOT LIKE", "IS NOT".
     */
    public String getOperatorText() {
        switch (this.operator) {
            case EQUAL:
                return "=";
            case BIGGER_EQUAL:
                return ">=";
            case BIGGER:
                return ">";
            case SMALLER_EQUAL:
                return "<=";
            case SMALLER:
                return "<";
            case NOT_EQUAL:
                return "<>";
            case IS:
                return this.negated ? "IS NOT" : "IS";
            case IS_NOT:
                return this.negated ? "IS" : "IS NOT";
            case TRUE:
                return this.negated ? "IS NOT TRUE" : "IS TRUE";
            case FALSE:
                return this.negated ? "IS NOT FALSE" : "IS FALSE";
            case LIKE:
                return this.negated ? "NOT LIKE" : "LIKE";
            case IN:
                return this.negated ? "NOT IN" : "IN";
            case NOT_IN:
                return this.negated ? "IN" : "NOT IN";
            case CONTAINS:
                return this.negated ? "NOT CONTAINS" : "CONTAINS";
            case BETWEEN:
                return this.negated ? "NOT BETWEEN" : "BETWEEN";
            case CUSTOM:
                return this.negated ? "NOT " + this.customOperator : this.customOperator;
            default:
                return "";
        }
    }

    /**
     * The same comparison (operator, negation, escape, custom operator) on other operands.
     */
    public ComparisonCondition withOperands(ValueExpression newLeft, ValueExpression newRight) {
        ComparisonCondition copy = new ComparisonCondition(newLeft, this.operator, this.negated, newRight, this.escape);
        copy.customOperator = this.customOperator;
        return copy;
    }

    /**
     * The comparison that holds where this one does not: =, <>, <, <=, >, >=, IN and IS change
     * their operator, the others change their negation.
     */
    public ComparisonCondition negate() {
        ComparisonOperator inverse;
        switch (this.operator) {
            case EQUAL:
                inverse = ComparisonOperator.NOT_EQUAL;
                break;
            case NOT_EQUAL:
                inverse = ComparisonOperator.EQUAL;
                break;
            case BIGGER:
                inverse = ComparisonOperator.SMALLER_EQUAL;
                break;
            case BIGGER_EQUAL:
                inverse = ComparisonOperator.SMALLER;
                break;
            case SMALLER:
                inverse = ComparisonOperator.BIGGER_EQUAL;
                break;
            case SMALLER_EQUAL:
                inverse = ComparisonOperator.BIGGER;
                break;
            case IN:
                inverse = ComparisonOperator.NOT_IN;
                break;
            case NOT_IN:
                inverse = ComparisonOperator.IN;
                break;
            case IS:
                inverse = ComparisonOperator.IS_NOT;
                break;
            case IS_NOT:
                inverse = ComparisonOperator.IS;
                break;
            default:
                inverse = null;
        }
        ComparisonCondition copy = new ComparisonCondition(this.left, inverse == null ? this.operator : inverse,
                inverse == null ? !this.negated : this.negated, this.right, this.escape);
        copy.customOperator = this.customOperator;
        return copy;
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    /**
     * Visits the condition, then its operands.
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
        ComparisonCondition copy = new ComparisonCondition(
                this.left == null ? null : (ValueExpression) this.left.clone(), this.operator, this.negated,
                this.right == null ? null : (ValueExpression) this.right.clone(),
                this.escape == null ? null : (ValueExpression) this.escape.clone());
        copy.customOperator = this.customOperator;
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(operandText(this.left));
        text.append(' ').append(getOperatorText());
        if (this.operator == ComparisonOperator.BETWEEN && this.right instanceof CompositeNode) {
            ValueExpression[] bounds = ((CompositeNode) this.right).getChildren();
            text.append(' ').append(operandText(bounds[0])).append(" AND ").append(operandText(bounds[1]));
        } else if (this.right != null) {
            text.append(' ').append(operandText(this.right));
        }
        if (this.escape != null) {
            text.append(" ESCAPE ").append(this.escape);
        }
        if (this.negated && isRelational()) {
            return "NOT (" + text + ")";
        }
        return text.toString();
    }

    /**
     * True for =, <>, <, <=, > and >=, whose operator text does not show a negation.
     */
    private boolean isRelational() {
        switch (this.operator) {
            case EQUAL:
            case BIGGER_EQUAL:
            case BIGGER:
            case SMALLER_EQUAL:
            case SMALLER:
            case NOT_EQUAL:
                return true;
            default:
                return false;
        }
    }

    private static String operandText(ValueExpression operand) {
        if (operand == null) {
            return "NULL";
        }
        if (operand instanceof CompositeNode) {
            StringBuilder text = new StringBuilder("(");
            ValueExpression[] children = ((CompositeNode) operand).getChildren();
            for (int i = 0; i < children.length; i++) {
                if (i > 0) {
                    text.append(", ");
                }
                text.append(operandText(children[i]));
            }
            return text.append(')').toString();
        }
        return operand.toString();
    }
}
