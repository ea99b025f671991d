package ObroVo;

/**
 * Builds a select or column item from another expression with a changed table prefix and/or
 * alias: a column reference, a "*" item, a function call, a literal, a wrapped expression or a
 * sub-query item. What is not set is taken from the source.
 */
final class ColumnBuilder {
	private ValueExpression source;
	private TableName table;
	private boolean tableSet;
	private String alias;
	private boolean aliasSet;

	public ColumnBuilder expression(ValueExpression source) {
		this.source = source;
		return this;
	}

	/**
	 * The table that a column reference or "*" item refers to.
	 */
	public ColumnBuilder table(TableName table) {
		this.table = table;
		this.tableSet = true;
		return this;
	}

	/**
	 * The alias of the item; null for none.
	 */
	public ColumnBuilder alias(String alias) {
		this.alias = alias;
		this.aliasSet = true;
		return this;
	}

	public ColumnExpression build() {
		if (source instanceof ColumnExpression) {
			ColumnExpression column = (ColumnExpression) source;
			String newAlias = aliasSet ? alias : column.getAlias();
			TableName newTable = tableSet ? table : column.getTable();
			if (column instanceof AllColumnsExpression)
				return new AllColumnsExpression(newTable);
			if (column instanceof FunctionExpression) {
				FunctionExpression function = (FunctionExpression) column;
				return new FunctionExpression(function.getName(), newAlias, function.getArguments(), function.isResolved(), function.getOptions());
			}
			if (column instanceof LiteralExpression)
				return literal(newAlias, (ParameterInfo) column.getValueExpression());
			if (column instanceof ExpressionWrapper)
				return wrapped(newAlias, (NestedExpression) ((ExpressionWrapper) column).getSource());
			if (column instanceof NamedEntry)
				return newAlias == null ? new NamedEntry((MetadataRequest) column.getValueExpression())
						: new NamedEntry(newAlias, column.isEnabled(), (MetadataRequest) column.getValueExpression());
			ColumnReference copy = new ColumnReference(newTable, column.getName(), newAlias, column.getValueExpression());
			copy.setResolved(column.isResolved());
			return copy;
		}
		if (source instanceof ParameterInfo)
			return literal(aliasSet ? alias : null, (ParameterInfo) source);
		if (source instanceof NestedExpression)
			return wrapped(aliasSet ? alias : null, (NestedExpression) source);
		throw new IllegalArgumentException("No column item can be built from '" + source + "'.");
	}

	private static ColumnExpression literal(String alias, ParameterInfo value) {
		return alias == null ? new LiteralExpression(value) : new LiteralExpression(alias, value);
	}

	private static ColumnExpression wrapped(String alias, NestedExpression value) {
		return alias == null ? new ExpressionWrapper(value) : new ExpressionWrapper(alias, value);
	}
}
