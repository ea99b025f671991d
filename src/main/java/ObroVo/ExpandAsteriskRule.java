package ObroVo;

import java.util.List;

/**
 * Expands the "*" items of a select list into the columns they stand for: "*" into the columns
 * of every table reference of the FROM clause, "t.*" into those of t. A named table's columns
 * come from the schema source, a derived table's from its select list; a "*" whose columns
 * cannot be told stays.
 */
final class ExpandAsteriskRule extends NormalizationRule {

	public ExpandAsteriskRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.ExpandAsterisk, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			for (ColumnExpression item : select.getColumns()) {
				if (item instanceof AllColumnsExpression)
					return true;
			}
		}
		return false;
	}

	@Override
	protected void apply(JoinQueryExpression statement) throws Exception {
		for (QueryExpression2 select : selectsOf(statement)) {
			ExpressionList<ColumnExpression> items = new ExpressionList<ColumnExpression>();
			for (ColumnExpression item : select.getColumns()) {
				if (!(item instanceof AllColumnsExpression)) {
					items.add(item);
					continue;
				}
				ExpressionList<ColumnExpression> expanded = new ExpressionList<ColumnExpression>();
				boolean known = true;
				for (TableName table : tableRefs(select)) {
					if (table.isNested() || item.getTable() != null && !item.refersTo(table.getAliasOrName()) && !item.refersTo(table.getName()))
						continue;
					known &= expand(table, expanded);
				}
				if (known && !expanded.isEmpty())
					items.addAll(expanded);
				else
					items.add(item);
			}
			select.setColumns(items);
		}
	}

	/**
	 * Adds the columns of the table reference; false when they cannot be told.
	 */
	private boolean expand(TableName table, ExpressionList<ColumnExpression> columns) throws Exception {
		TableName prefix = new TableName(table.getAliasOrName());
		if (table.isDerived()) {
			for (ColumnExpression item : table.getSubquery().getColumns()) {
				if (item instanceof AllColumnsExpression)
					return false;
				columns.add(new ColumnReference(prefix, item.getLabel()));
			}
			return true;
		}
		if (schema == null || MatchContext.of(table) != MatchContext.SimpleTable || table.getName() == null || table.getName().length() == 0)
			return false;
		ColumnMetadata[] metadata = schema.getTables(table.getCatalog(), table.getSchema(), table.getName());
		if (metadata == null || metadata.length == 0)
			return false;
		for (ColumnMetadata column : metadata)
			columns.add(new ColumnReference(prefix, column.getColumnName()));
		return true;
	}
}
