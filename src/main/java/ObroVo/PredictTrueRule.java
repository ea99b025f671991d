package ObroVo;

import java.math.BigDecimal;
import java.util.List;

/**
 * Predicts the conditions whose value does not depend on the rows: a comparison of two
 * constants (1 = 1, 'a' <> 'b') is replaced by its value, and the conditions are then minimized,
 * so that an operand that is always true drops out of an AND and a WHERE that is always true
 * drops out of the statement.
 */
final class PredictTrueRule extends NormalizationRule {

	public PredictTrueRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.PredictTrue, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return true;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		rewriteConditions(statement, condition -> {
			AbstractTask minimized = CriteriaMinimizer.minimize(predict(condition));
			return minimized instanceof ConstantPredicate && ((ConstantPredicate) minimized).isTrue() ? null : minimized;
		});
	}

	private static AbstractTask predict(AbstractTask condition) {
		if (condition instanceof LogicalFilter) {
			LogicalFilter logical = (LogicalFilter) condition;
			ValueExpression left = logical.getLeft() instanceof AbstractTask ? predict((AbstractTask) logical.getLeft()) : logical.getLeft();
			ValueExpression right = logical.getRight() instanceof AbstractTask ? predict((AbstractTask) logical.getRight()) : logical.getRight();
			return left == logical.getLeft() && right == logical.getRight() ? logical : new LogicalFilter(left, logical.getOperator(), right);
		}
		if (condition instanceof NegatedComparison) {
			AbstractTask inner = ((NegatedComparison) condition).getCondition();
			AbstractTask predicted = predict(inner);
			return predicted == inner ? condition : new NegatedComparison(predicted);
		}
		if (!(condition instanceof ComparisonCondition))
			return condition;
		ComparisonCondition comparison = (ComparisonCondition) condition;
		ValueExpression left = comparison.getLeft();
		ValueExpression right = comparison.getRight();
		if (!(left instanceof ParameterInfo) || !(right instanceof ParameterInfo) || !left.isConstant() || !right.isConstant())
			return condition;
		Object a = left.getParameter().getValue();
		Object b = right.getParameter().getValue();
		if (a == null || b == null)
			return condition;
		int order = compare(left.getParameter(), right.getParameter());
		boolean value;
		switch (comparison.getOperator()) {
			case EQUAL:
				value = order == 0;
				break;
			case NOT_EQUAL:
				value = order != 0;
				break;
			case BIGGER:
				value = order > 0;
				break;
			case BIGGER_EQUAL:
				value = order >= 0;
				break;
			case SMALLER:
				value = order < 0;
				break;
			case SMALLER_EQUAL:
				value = order <= 0;
				break;
			default:
				return condition;
		}
		return new ConstantPredicate(value != comparison.isNegated());
	}

	/**
	 * Compares two constants as numbers when both are numbers, as text otherwise.
	 */
	private static int compare(BoundParameter a, BoundParameter b) {
		if (a.getDataType() == DataType.NUMBER && b.getDataType() == DataType.NUMBER) {
			try {
				return new BigDecimal(String.valueOf(a.getValue())).compareTo(new BigDecimal(String.valueOf(b.getValue())));
			} catch (NumberFormatException e) {
				// compared as text below
			}
		}
		return String.valueOf(a.getValue()).compareTo(String.valueOf(b.getValue()));
	}
}
