package ObroVo;

import java.util.List;

/**
 * Walks the sub-query comparisons of a SELECT that reads one named table against the schema and
 * gives their column references the table prefix they stand for, so that the semi join
 * normalization can move them into a join: the compared value outside the sub-query belongs to
 * the outer table; a column of the sub-query belongs to the sub-query's table when the schema
 * lists it there (or the schema cannot tell) and to the outer table otherwise. Nested queries are
 * walked as well.
 */
final class RowExecutor extends StatementVisitor {

	public RowExecutor(StatementVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	@Override
	public void visit(JoinQueryExpression statement, SchemaSource schema) throws Exception {
		if (!(statement instanceof QueryExpressionNode))
			return;
		if (statement instanceof CompoundQueryExpression) {
			visit(((CompoundQueryExpression) statement).getLeft(), schema);
			visit(((CompoundQueryExpression) statement).getRight(), schema);
			return;
		}
		statement.accept(new ReplacingVisitor(this, errors, schema));
		QueryExpressionNode select = (QueryExpressionNode) statement;
		TableName outer = select.getFrom();
		if (select.getTables().size() != 1 || outer == null || !outer.isTable())
			return;
		select.setWhere(qualify(select.getWhere(), outer, schema));
	}

	private AbstractTask qualify(AbstractTask condition, TableName outer, SchemaSource schema) throws Exception {
		if (condition instanceof LogicalFilter) {
			LogicalFilter logical = (LogicalFilter) condition;
			ValueExpression left = logical.getLeft() instanceof AbstractTask ? qualify((AbstractTask) logical.getLeft(), outer, schema) : logical.getLeft();
			ValueExpression right = logical.getRight() instanceof AbstractTask ? qualify((AbstractTask) logical.getRight(), outer, schema) : logical.getRight();
			return left == logical.getLeft() && right == logical.getRight() ? logical : new LogicalFilter(left, logical.getOperator(), right);
		}
		if (condition instanceof NegatedComparison) {
			AbstractTask inner = ((NegatedComparison) condition).getCondition();
			AbstractTask qualified = qualify(inner, outer, schema);
			return qualified == inner ? condition : new NegatedComparison(qualified);
		}
		QueryExpressionNode subquery = condition instanceof ExistsPredicate ? ((ExistsPredicate) condition).getSubquery()
				: condition instanceof ComparisonCondition ? ((ComparisonCondition) condition).getSubquery() : null;
		if (subquery == null || !(subquery instanceof QueryExpression2) || subquery.getTables().size() != 1 || !subquery.getFrom().isTable())
			return condition;
		NodeReplacer replacer = new Qualifier(outer, subquery.getFrom(), schema);
		ExpressionList<ColumnExpression> items = new ExpressionList<ColumnExpression>();
		for (ColumnExpression item : subquery.getColumns())
			items.add((ColumnExpression) JoinBuilder.replaceAliases(item, null, replacer));
		subquery.setColumns(items);
		subquery.setWhere((AbstractTask) JoinBuilder.replaceAliases(subquery.getWhere(), null, replacer));
		if (condition instanceof ComparisonCondition) {
			ComparisonCondition comparison = (ComparisonCondition) condition;
			ValueExpression left = JoinBuilder.replaceAliases(comparison.getLeft(), null, new AliasReplacerFactory().forTable(outer));
			return left == comparison.getLeft() ? comparison : comparison.withOperands(left, comparison.getRight());
		}
		return condition;
	}

	/**
	 * Gives an unqualified column of a sub-query the table it belongs to.
	 */
	private static final class Qualifier implements NodeReplacer {
		private final TableName outer;
		private final TableName inner;
		private ColumnMetadata[] innerColumns;
		private boolean read;
		private final SchemaSource schema;

		Qualifier(TableName outer, TableName inner, SchemaSource schema) {
			this.outer = outer;
			this.inner = inner;
			this.schema = schema;
		}

		public boolean accepts(ValueExpression node, ValueExpression parent) {
			return node instanceof ColumnReference && !(node instanceof AllColumnsExpression) && ((ColumnReference) node).getTable() == null;
		}

		public ValueExpression replace(ValueExpression node, ValueExpression parent) {
			ColumnReference column = (ColumnReference) node;
			TableName table = isInner(column.getName()) ? inner : outer;
			return new ColumnBuilder().expression(column).table(new TableName(table.getAliasOrName())).build();
		}

		private boolean isInner(String name) {
			if (!read) {
				read = true;
				try {
					innerColumns = schema == null ? null : schema.getTables(inner.getCatalog(), inner.getSchema(), inner.getName());
				} catch (Exception e) {
					innerColumns = null;
				}
			}
			if (innerColumns == null)
				return true;
			for (ColumnMetadata column : innerColumns) {
				if (StringUtils.equalsIgnoreCase(column.getColumnName(), name))
					return true;
			}
			return false;
		}
	}
}
