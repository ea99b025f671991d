package ObroVo;

import java.util.List;

/**
 * Flattens the nested join references that start an entry of a FROM list: in
 * "FROM ( a JOIN b ON x ) JOIN c ON y" the parentheses only group the joins the way a chain reads
 * anyway, so the entry becomes "a JOIN b ON x JOIN c ON y". A nested reference with an alias or a
 * pivot stays. Nested queries are flattened as well.
 */
final class NestedJoinVisitor extends StatementVisitor {

	public NestedJoinVisitor(StatementVisitor next, List<Exception> errors) {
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
		ExpressionList<TableName> tables = new ExpressionList<TableName>();
		for (TableName entry : select.getTables())
			tables.add(flatten(entry));
		select.setTables(tables);
	}

	private static TableName flatten(TableName entry) {
		TableName current = entry;
		while (current.isNested() && !current.hasAlias() && current.getPivot() == null) {
			TableName inner = (TableName) current.getNested().clone();
			TableName last = inner;
			while (last.hasJoin())
				last = last.getJoin().getTable();
			last.setJoin(current.getJoin());
			current = inner;
		}
		return current;
	}
}
