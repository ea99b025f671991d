package ObroVo;

import java.util.List;

/**
 * Puts the column first in the comparisons of the conditions: a comparison of a constant with
 * a column, such as 5 < x, becomes the same comparison of the column with the constant, x > 5.
 */
final class CriteriaRule extends NormalizationRule {

	public CriteriaRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.Criteria, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return true;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		rewriteConditions(statement, CriteriaRule::swap);
	}

	private static AbstractTask swap(AbstractTask condition) {
		if (condition instanceof LogicalFilter) {
			LogicalFilter logical = (LogicalFilter) condition;
			ValueExpression left = logical.getLeft() instanceof AbstractTask ? swap((AbstractTask) logical.getLeft()) : logical.getLeft();
			ValueExpression right = logical.getRight() instanceof AbstractTask ? swap((AbstractTask) logical.getRight()) : logical.getRight();
			return left == logical.getLeft() && right == logical.getRight() ? logical : new LogicalFilter(left, logical.getOperator(), right);
		}
		if (condition instanceof NegatedComparison) {
			AbstractTask inner = ((NegatedComparison) condition).getCondition();
			AbstractTask swapped = swap(inner);
			return swapped == inner ? condition : new NegatedComparison(swapped);
		}
		if (!(condition instanceof ComparisonCondition) || condition instanceof RowSourceNode)
			return condition;
		ComparisonCondition comparison = (ComparisonCondition) condition;
		if (comparison.getLeft() == null || !comparison.getLeft().isConstant() || !(comparison.getRight() instanceof ColumnReference))
			return condition;
		ComparisonOperator mirrored;
		switch (comparison.getOperator()) {
			case EQUAL:
			case NOT_EQUAL:
				mirrored = comparison.getOperator();
				break;
			case BIGGER:
				mirrored = ComparisonOperator.SMALLER;
				break;
			case BIGGER_EQUAL:
				mirrored = ComparisonOperator.SMALLER_EQUAL;
				break;
			case SMALLER:
				mirrored = ComparisonOperator.BIGGER;
				break;
			case SMALLER_EQUAL:
				mirrored = ComparisonOperator.BIGGER_EQUAL;
				break;
			default:
				return condition;
		}
		return new ComparisonCondition(comparison.getRight(), mirrored, comparison.isNegated(), comparison.getLeft());
	}
}
