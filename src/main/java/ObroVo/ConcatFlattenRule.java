package ObroVo;

import java.util.List;

/**
 * Flattens nested concatenations: CONCAT(a, CONCAT(b, c)) becomes CONCAT(a, b, c). A nested
 * call keeps its place among the arguments.
 */
final class ConcatFlattenRule extends NormalizationRule {

	public ConcatFlattenRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.ConcatFlatten, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return true;
	}

	@Override
	protected void apply(JoinQueryExpression statement) throws Exception {
		new QueryVisitor() {
			@Override
			protected ColumnExpression visitColumn(ColumnExpression column) throws Exception {
				ColumnExpression visited = super.visitColumn(column);
				if (!isConcat(visited))
					return visited;
				FunctionExpression concat = (FunctionExpression) visited;
				ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
				boolean flattened = false;
				for (ValueExpression argument : concat.getArguments()) {
					if (isConcat(argument) && !((FunctionExpression) argument).hasAlias()) {
						arguments.addAll(((FunctionExpression) argument).getArguments());
						flattened = true;
					} else {
						arguments.add(argument);
					}
				}
				return flattened ? new FunctionExpression(concat.getName(), concat.getAlias(), arguments, concat.isResolved(), concat.getOptions()) : concat;
			}
		}.visitStatement(statement);
	}

	private static boolean isConcat(ValueExpression expression) {
		return expression instanceof FunctionExpression && "CONCAT".equalsIgnoreCase(((FunctionExpression) expression).getName())
				&& ((FunctionExpression) expression).getNamespace() == null;
	}
}
