package ObroVo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * Rewrites the operations of the statement's expressions: a string concatenation a || b becomes
 * the call CONCAT(a, b), and an arithmetic operation on two number constants is replaced by its
 * result (a division by zero stays).
 */
final class OperationExpressionRule extends NormalizationRule {

	public OperationExpressionRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.OperationExpression, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return true;
	}

	@Override
	protected void apply(JoinQueryExpression statement) throws Exception {
		new QueryVisitor() {
			@Override
			protected ValueExpression visitExpression(ValueExpression expression) throws Exception {
				ValueExpression visited = super.visitExpression(expression);
				return visited instanceof BinaryExpression ? fold((BinaryExpression) visited) : visited;
			}
		}.visitStatement(statement);
	}

	private static ValueExpression fold(BinaryExpression operation) {
		if (operation.getOperator() == BinaryOperator.CONCAT) {
			ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
			arguments.add(operation.getLeft());
			arguments.add(operation.getRight());
			return new FunctionExpression("CONCAT", arguments);
		}
		BigDecimal left = number(operation.getLeft());
		BigDecimal right = number(operation.getRight());
		if (left == null || right == null)
			return operation;
		BigDecimal result;
		switch (operation.getOperator()) {
			case PLUS:
				result = left.add(right);
				break;
			case MINUS:
				result = left.subtract(right);
				break;
			case MULTIPLY:
				result = left.multiply(right);
				break;
			case DIVIDE:
				if (right.signum() == 0)
					return operation;
				result = left.divide(right, MathContext.DECIMAL64);
				break;
			case MODULO:
				if (right.signum() == 0)
					return operation;
				result = left.remainder(right);
				break;
			default:
				return operation;
		}
		return new ParameterInfo(DataType.NUMBER, result.stripTrailingZeros().toPlainString());
	}

	/**
	 * The value of a number constant, or null.
	 */
	private static BigDecimal number(ValueExpression expression) {
		if (!(expression instanceof ParameterInfo) || !expression.isConstant() || expression.getParameter().getDataType() != DataType.NUMBER)
			return null;
		try {
			return new BigDecimal(String.valueOf(expression.getParameter().getValue()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
