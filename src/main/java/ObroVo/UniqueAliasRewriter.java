package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives every table reference of a SELECT an alias of its own: a named table without alias gets
 * its name, and a reference whose alias is already taken in the same FROM clause gets the alias
 * with a number appended. Nested queries get unique aliases as well.
 */
final class UniqueAliasRewriter extends StatementVisitor {

	public UniqueAliasRewriter(StatementVisitor next, List<Exception> errors) {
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
		List<String> taken = new ArrayList<String>();
		for (TableName table : NormalizationRule.tableRefs((QueryExpressionNode) statement)) {
			String alias = table.hasAlias() ? table.getAlias() : table.getName();
			if (alias == null || alias.length() == 0)
				continue;
			String unique = alias;
			for (int i = 1; taken.contains(unique.toLowerCase()); i++)
				unique = alias + i;
			taken.add(unique.toLowerCase());
			if (!unique.equals(table.getAlias()))
				table.setAlias(unique);
		}
	}
}
