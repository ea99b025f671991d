package ObroVo;

import java.util.List;

/**
 * Moves the NOT of a condition down to the comparisons: NOT (a AND b) becomes NOT a OR NOT b,
 * NOT (a OR b) becomes NOT a AND NOT b, NOT NOT a becomes a and NOT of a comparison becomes the
 * opposite comparison (NOT x = 1 is x <> 1). NOT EXISTS stays.
 */
final class NotCriteriaRule extends NormalizationRule {

	public NotCriteriaRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.CriteriaWithNot, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return true;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		rewriteConditions(statement, condition -> push(condition, false));
	}

	/**
	 * The condition, negated when the flag is set, with every NOT moved down.
	 */
	private static AbstractTask push(AbstractTask condition, boolean negate) {
		if (condition instanceof NegatedComparison) {
			AbstractTask inner = ((NegatedComparison) condition).getCondition();
			return push(inner, !negate);
		}
		if (condition instanceof LogicalFilter) {
			LogicalFilter logical = (LogicalFilter) condition;
			if (!(logical.getLeft() instanceof AbstractTask) || !(logical.getRight() instanceof AbstractTask))
				return negate ? new NegatedComparison(condition) : condition;
			AbstractTask left = push((AbstractTask) logical.getLeft(), negate);
			AbstractTask right = push((AbstractTask) logical.getRight(), negate);
			LogicalOperator operator = logical.getOperator();
			if (negate)
				operator = operator == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And;
			if (left == logical.getLeft() && right == logical.getRight() && operator == logical.getOperator())
				return logical;
			return new LogicalFilter(left, operator, right);
		}
		if (!negate)
			return condition;
		if (condition instanceof ComparisonCondition)
			return ((ComparisonCondition) condition).negate();
		if (condition instanceof ConstantPredicate)
			return new ConstantPredicate(!((ConstantPredicate) condition).isTrue());
		return new NegatedComparison(condition);
	}
}
