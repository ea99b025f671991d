package ObroVo;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Substitutes function names: a call of a function that the table names (without a schema
 * qualifier) calls the function the table gives for it, with the same arguments and alias.
 */
final class FunctionSubstituteRule extends NormalizationRule {
	private final Map<String, String> substitutes;

	public FunctionSubstituteRule(RuleKind kind, SchemaSource schema, List<Exception> errors, Map<String, String> substitutes) {
		super(kind, schema, errors);
		this.substitutes = substitutes;
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return !substitutes.isEmpty();
	}

	@Override
	protected void apply(JoinQueryExpression statement) throws Exception {
		new QueryVisitor() {
			@Override
			protected ColumnExpression visitColumn(ColumnExpression column) throws Exception {
				ColumnExpression visited = super.visitColumn(column);
				if (!(visited instanceof FunctionExpression) || ((FunctionExpression) visited).getNamespace() != null || visited.getName() == null)
					return visited;
				FunctionExpression function = (FunctionExpression) visited;
				String substitute = substitutes.get(function.getName().toUpperCase(Locale.ROOT));
				if (substitute == null)
					return visited;
				return new FunctionExpression(substitute, function.hasAlias() ? function.getAlias() : null, function.getArguments(),
						function.isResolved(), function.getOptions());
			}
		}.visitStatement(statement);
	}
}
