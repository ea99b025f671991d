package ObroVo;

import java.util.List;

/**
 * Replaces the expressions of GROUP BY (ReplaceByAliasInGroupBy) or ORDER BY
 * (ReplaceByAliasInOrderBy) that are an item of the select list with an alias by that alias.
 */
final class ReplaceByAliasRule extends NormalizationRule {

	public ReplaceByAliasRule(SchemaSource schema, List<Exception> errors, RuleKind kind) {
		super(kind, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return canApply(statement);
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (kind == RuleKind.ReplaceByAliasInGroupBy) {
				ExpressionList<ValueExpression> groupBy = new ExpressionList<ValueExpression>();
				for (ValueExpression item : select.getGroupBy())
					groupBy.add(byAlias(select, item));
				select.setGroupBy(groupBy);
			} else {
				for (OrderItem item : select.getOrderBy())
					item.setExpression(byAlias(select, item.getExpression()));
			}
		}
	}

	/**
	 * A reference to the alias of the select item whose expression the expression is; the
	 * expression itself when there is none.
	 */
	private static ValueExpression byAlias(QueryExpression2 select, ValueExpression expression) {
		if (expression == null)
			return null;
		String text = expression.toString();
		for (ColumnExpression item : select.getColumns()) {
			if (!item.hasAlias() || item instanceof AllColumnsExpression)
				continue;
			if (item.toString().equalsIgnoreCase(text))
				return new ColumnReference(item.getAlias());
		}
		return expression;
	}
}
