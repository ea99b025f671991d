package ObroVo;

import java.util.Hashtable;

/**
 * Collects, from the equality comparisons of a join condition, the columns of other tables that
 * a column of the given table is joined to: for "a.x = b.y" with a the given table the entry is
 * x -> b.y. Column names are the keys; the first match of a column is kept.
 */
final class AliasCollector implements StatementVisitor2 {
	private final TableName table;
	private final Hashtable<String, ColumnReference> aliases = new Hashtable<String, ColumnReference>();

	public AliasCollector(TableName table) {
		this.table = table;
	}

	public Hashtable<String, ColumnReference> getAliases() {
		return aliases;
	}

	public void visit(AbstractTask condition) {
		if (!(condition instanceof ComparisonCondition))
			return;
		ComparisonCondition comparison = (ComparisonCondition) condition;
		if (comparison.getOperator() != ComparisonOperator.EQUAL || comparison.isNegated())
			return;
		if (!(comparison.getLeft() instanceof ColumnReference) || !(comparison.getRight() instanceof ColumnReference))
			return;
		ColumnReference left = (ColumnReference) comparison.getLeft();
		ColumnReference right = (ColumnReference) comparison.getRight();
		if (belongs(left) && !belongs(right))
			add(left, right);
		else if (belongs(right) && !belongs(left))
			add(right, left);
	}

	private void add(ColumnReference own, ColumnReference other) {
		if (own.getColumnName() != null && !aliases.containsKey(own.getColumnName()))
			aliases.put(own.getColumnName(), other);
	}

	private boolean belongs(ColumnReference column) {
		if (column.getTable() == null)
			return false;
		String prefix = column.getTable().getAliasOrName();
		return StringUtils.equalsIgnoreCase(prefix, table.getAlias()) || StringUtils.equalsIgnoreCase(prefix, table.getName());
	}

	public void visit(TableName table) {
	}

	public void visit(JoinQueryExpression join) {
	}

	public void visit(ColumnExpression columnReference) {
	}

	public void visit(QueryExpressionNode select) {
	}
}
