package ObroVo;

/**
 * Makes the replacers that move column references to a table reference: references without a
 * table prefix, or with the table's name or alias as prefix, get the table's alias (or name) as
 * prefix. For a derived table the references are mapped onto its select list (PrivilegeFilter).
 */
final class AliasReplacerFactory {

	public NodeReplacer forTable(final TableName table) {
		if (table.isDerived())
			return new PrivilegeFilter(table);
		return new NodeReplacer() {
			public boolean accepts(ValueExpression node, ValueExpression parent) {
				if (!(node instanceof ColumnReference))
					return false;
				TableName prefix = ((ColumnReference) node).getTable();
				if (prefix == null)
					return !(node instanceof AllColumnsExpression);
				return StringUtils.equalsIgnoreCase(prefix.getAliasOrName(), table.getName())
						|| StringUtils.equalsIgnoreCase(prefix.getAliasOrName(), table.getAliasOrName());
			}

			public ValueExpression replace(ValueExpression node, ValueExpression parent) {
				return new ColumnBuilder().expression(node).table(new TableName(table.getAliasOrName())).build();
			}
		};
	}
}
