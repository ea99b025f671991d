package ObroVo;

import java.util.List;

/**
 * Takes the dummy table DUAL out of a SELECT that reads no table ("SELECT 1 FROM DUAL"): the
 * statement reads the empty table instead, as a SELECT without FROM does. Nested queries are
 * rewritten as well.
 */
final class DummyTableRewriter extends StatementVisitor {

	public DummyTableRewriter(StatementVisitor next, List<Exception> errors) {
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
		if (select.getTables().size() != 1)
			return;
		TableName table = select.getTables().get(0);
		if (table.isTable() && table.getSchema() == null && "DUAL".equalsIgnoreCase(table.getName()))
			select.setTable(new TableName(""));
	}
}
