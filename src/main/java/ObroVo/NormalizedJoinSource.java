package ObroVo;

import java.util.List;

/**
 * Prepares the table references for the semi join normalization: the named table that a SELECT
 * reads, and the one of each sub-query of its WHERE clause, gets its name as alias when it has
 * none, so that the join built from them can tell the two sides apart. Nested queries are
 * prepared as well.
 */
final class NormalizedJoinSource extends StatementVisitor {

	public NormalizedJoinSource(StatementVisitor next, List<Exception> errors) {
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
		name(((QueryExpressionNode) statement).getFrom());
		for (QueryExpressionNode subquery : JoinBuilder.subqueries(statement.getWhere()))
			name(subquery.getFrom());
	}

	private static void name(TableName table) {
		if (table != null && !table.hasAlias() && table.getName() != null && table.getName().length() > 0)
			table.setAlias(table.getName());
	}
}
