package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the anonymous table references of a SELECT: a derived table or a nested reference
 * without alias gets a generated alias T1, T2, ... that no other reference of the FROM clause
 * uses. Nested queries are named as well.
 */
final class AliasRewriter extends StatementVisitor {

	public AliasRewriter(StatementVisitor next, List<Exception> errors) {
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
		List<TableName> tables = NormalizationRule.tableRefs((QueryExpressionNode) statement);
		List<String> taken = new ArrayList<String>();
		for (TableName table : tables) {
			if (table.getAliasOrName() != null)
				taken.add(table.getAliasOrName().toLowerCase());
		}
		int counter = 1;
		for (TableName table : tables) {
			if (table.hasAlias() || !table.isDerived() && !table.isNested())
				continue;
			while (taken.contains(("T" + counter).toLowerCase()))
				counter++;
			table.setAlias("T" + counter);
			taken.add(("T" + counter).toLowerCase());
		}
	}
}
