package ObroVo;

import java.util.List;

/**
 * Resolves the names of the named tables to the names the schema source lists: a table named
 * in another letter case gets the listed name (keeping the name written as alias, so that column
 * prefixes stay valid), and the columns of a SELECT that reads that one table get the listed
 * column names.
 */
final class ResolveObjectNamesRule extends NormalizationRule {

	public ResolveObjectNamesRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.ResolveObjectNames, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return schema != null;
	}

	@Override
	protected void apply(JoinQueryExpression statement) throws Exception {
		for (QueryExpression2 select : selectsOf(statement)) {
			replaceTableRefs(select, this::resolve);
			if (select.getTables().size() == 1 && MatchContext.of(select.getFrom()) == MatchContext.SimpleTable)
				resolveColumns(select, select.getFrom());
		}
	}

	private TableName resolve(TableName table) {
		if (MatchContext.of(table) != MatchContext.SimpleTable || table.getName() == null || table.getName().length() == 0)
			return table;
		try {
			TableInfo[] tables = schema.getColumns(table.getCatalog(), table.getSchema(), table.getName());
			if (tables == null)
				return table;
			for (TableInfo info : tables) {
				if (info.getName() != null && info.getName().equalsIgnoreCase(table.getName()) && !info.getName().equals(table.getName())) {
					TableName resolved = renamed(table, table.getCatalog(), table.getSchema(), info.getName());
					if (!resolved.hasAlias())
						resolved.setAlias(table.getName());
					return resolved;
				}
			}
		} catch (Exception e) {
			errors.add(e);
		}
		return table;
	}

	private void resolveColumns(QueryExpression2 select, TableName table) throws Exception {
		final ColumnMetadata[] columns = schema.getTables(table.getCatalog(), table.getSchema(), table.getName());
		if (columns == null)
			return;
		NodeReplacer replacer = new NodeReplacer() {
			public boolean accepts(ValueExpression node, ValueExpression parent) {
				return node instanceof ColumnReference && !(node instanceof AllColumnsExpression) && listed((ColumnReference) node) != null;
			}

			public ValueExpression replace(ValueExpression node, ValueExpression parent) {
				ColumnReference column = (ColumnReference) node;
				ColumnReference copy = new ColumnReference(column.getTable(), listed(column), column.getAlias(), column.getValueExpression());
				copy.setResolved(column.isResolved());
				return copy;
			}

			private String listed(ColumnReference column) {
				for (ColumnMetadata meta : columns) {
					if (meta.getColumnName() != null && meta.getColumnName().equalsIgnoreCase(column.getName()) && !meta.getColumnName().equals(column.getName()))
						return meta.getColumnName();
				}
				return null;
			}
		};
		ExpressionList<ColumnExpression> items = new ExpressionList<ColumnExpression>();
		for (ColumnExpression item : select.getColumns())
			items.add((ColumnExpression) JoinBuilder.replaceAliases(item, null, replacer));
		select.setColumns(items);
		select.setWhere((AbstractTask) JoinBuilder.replaceAliases(select.getWhere(), null, replacer));
	}
}
