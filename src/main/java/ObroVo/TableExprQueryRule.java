package ObroVo;

import java.util.List;

/**
 * Reads table expressions through queries: a table-valued function call in a FROM clause,
 * f(args) alias, becomes the derived table (SELECT * FROM f(args)) alias, named by the function
 * when it has no alias.
 */
final class TableExprQueryRule extends NormalizationRule {

	public TableExprQueryRule(RuleKind kind, SchemaSource schema, List<Exception> errors) {
		super(kind, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			for (TableName table : tableRefs(select)) {
				if (table.isFunction())
					return true;
			}
		}
		return false;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement))
			replaceTableRefs(select, table -> asQuery(select, table));
	}

	private static TableName asQuery(QueryExpression2 select, TableName table) {
		if (!table.isFunction())
			return table;
		TableName call = renamed(table, table.getCatalog(), table.getSchema(), table.getName());
		call.setAlias(null);
		call.setPivot(null);
		call.setJoin(null);
		QueryExpression2 query = new QueryExpression2(select.getResolver());
		ExpressionList<ColumnExpression> columns = new ExpressionList<ColumnExpression>();
		columns.add(new AllColumnsExpression());
		query.setColumns(columns);
		query.setTable(call);
		TableName derived = new TableName(query, table.hasAlias() ? table.getAlias() : table.getName());
		derived.setPivot(table.getPivot());
		return derived;
	}
}
