package ObroVo;

import java.util.List;

/**
 * Replaces, in a select list, the references to the alias of an earlier item by that item's
 * expression: in SELECT a + 1 AS x, x * 2 AS y the second item becomes (a + 1) * 2 AS y. A
 * reference with a table prefix, or one that names a column of the earlier item itself, stays.
 */
final class ReplaceAliasInProjectionRule extends NormalizationRule {

	public ReplaceAliasInProjectionRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.ReplaceAliasInProjection, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return canApply(statement);
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			final ExpressionList<ColumnExpression> items = new ExpressionList<ColumnExpression>();
			NodeReplacer replacer = new NodeReplacer() {
				public boolean accepts(ValueExpression node, ValueExpression parent) {
					return parent != null && earlier(node) != null;
				}

				public ValueExpression replace(ValueExpression node, ValueExpression parent) {
					ColumnExpression item = earlier(node);
					if (item instanceof ExpressionWrapper)
						return ((ExpressionWrapper) item).getSource();
					if (item instanceof LiteralExpression)
						return item.getValueExpression();
					return new ColumnBuilder().expression(item).alias(null).build();
				}

				private ColumnExpression earlier(ValueExpression node) {
					if (!(node instanceof ColumnReference) || node instanceof AllColumnsExpression || ((ColumnReference) node).getTable() != null)
						return null;
					String name = ((ColumnReference) node).getName();
					for (ColumnExpression item : items) {
						if (item.hasAlias() && item.getAlias().equalsIgnoreCase(name) && !(item instanceof ColumnReference && item.matchesName(name)))
							return item;
					}
					return null;
				}
			};
			for (ColumnExpression item : select.getColumns())
				items.add((ColumnExpression) JoinBuilder.replaceAliases(item, null, replacer));
			select.setColumns(items);
		}
	}
}
