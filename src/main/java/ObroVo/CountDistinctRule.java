package ObroVo;

import java.util.List;

/**
 * Rewrites a count of distinct values into a count over a distinct query: SELECT COUNT(DISTINCT x)
 * FROM ... WHERE ... becomes SELECT COUNT(*) FROM (SELECT DISTINCT x FROM ... WHERE ...) T1, for
 * a SELECT whose select list is that one count and that does not group its rows.
 */
final class CountDistinctRule extends NormalizationRule {

	public CountDistinctRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.Count_Distinct, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (countedColumn(select) != null)
				return true;
		}
		return false;
	}

	/**
	 * The column that the only item of the select list counts the distinct values of, or null.
	 */
	private static ColumnExpression countedColumn(QueryExpression2 select) {
		if (select.getColumns().size() != 1 || select.isGrouped() || select.isDistinct())
			return null;
		ColumnExpression item = select.getColumns().get(0);
		if (!(item instanceof FunctionExpression) || !"COUNT".equalsIgnoreCase(item.getName()))
			return null;
		FunctionExpression count = (FunctionExpression) item;
		if (count.getOptions() == null || !count.getOptions().isDistinct() || count.getArguments().size() != 1)
			return null;
		ValueExpression argument = count.getArguments().get(0);
		return argument instanceof ColumnExpression && !(argument instanceof AllColumnsExpression) ? (ColumnExpression) argument : null;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			ColumnExpression counted = countedColumn(select);
			if (counted == null)
				continue;
			FunctionExpression count = (FunctionExpression) select.getColumns().get(0);
			QueryExpression2 distinct = (QueryExpression2) select.clone();
			ExpressionList<ColumnExpression> columns = new ExpressionList<ColumnExpression>();
			columns.add(counted);
			distinct.setColumns(columns);
			distinct.setDistinct(true);
			distinct.setOrderBy(null);
			distinct.setLimit(null);
			distinct.setOffset(null);
			ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
			arguments.add(new AllColumnsExpression());
			ExpressionList<ColumnExpression> items = new ExpressionList<ColumnExpression>();
			items.add(new FunctionExpression(count.getName(), count.getLabel(), arguments));
			select.setColumns(items);
			select.setTable(new TableName(distinct, "T1"));
			select.setWhere((AbstractTask) null);
		}
	}
}
