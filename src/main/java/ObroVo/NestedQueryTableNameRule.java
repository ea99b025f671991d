package ObroVo;

import java.util.List;

/**
 * Appends the name of the nested query to the columns that read it: in a SELECT whose FROM
 * clause is one derived table with an alias, the column references without table prefix get the
 * alias as prefix.
 */
final class NestedQueryTableNameRule extends NormalizationRule {

	public NestedQueryTableNameRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.AppendNestedQueryTableName, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (derivedTable(select) != null)
				return true;
		}
		return false;
	}

	private static TableName derivedTable(QueryExpression2 select) {
		if (select.getTables().size() != 1)
			return null;
		TableName table = select.getTables().get(0);
		return table.isDerived() && table.hasAlias() && !table.hasJoin() ? table : null;
	}

	@Override
	protected void apply(JoinQueryExpression statement) throws Exception {
		for (QueryExpression2 select : selectsOf(statement)) {
			final TableName derived = derivedTable(select);
			if (derived == null)
				continue;
			NodeReplacer replacer = new NodeReplacer() {
				public boolean accepts(ValueExpression node, ValueExpression parent) {
					return node instanceof ColumnReference && ((ColumnReference) node).getTable() == null
							&& !(node instanceof AllColumnsExpression && parent instanceof FunctionExpression);
				}

				public ValueExpression replace(ValueExpression node, ValueExpression parent) {
					return new ColumnBuilder().expression(node).table(new TableName(derived.getAlias())).build();
				}
			};
			ExpressionList<ColumnExpression> items = new ExpressionList<ColumnExpression>();
			for (ColumnExpression item : select.getColumns())
				items.add((ColumnExpression) JoinBuilder.replaceAliases(item, null, replacer));
			select.setColumns(items);
			select.setWhere((AbstractTask) JoinBuilder.replaceAliases(select.getWhere(), null, replacer));
			ExpressionList<ValueExpression> groupBy = new ExpressionList<ValueExpression>();
			for (ValueExpression item : select.getGroupBy())
				groupBy.add(JoinBuilder.replaceAliases(item, null, replacer));
			select.setGroupBy(groupBy);
			select.setHaving((AbstractTask) JoinBuilder.replaceAliases(select.getHaving(), null, replacer));
		}
	}
}
