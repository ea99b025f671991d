package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the joins of a join chain that have no condition the condition they need, after the
 * comma joins of a FROM list were turned into a chain. An inner join takes the WHERE comparisons
 * that read its table and tables before it in the chain, and no others; a comma join keeps its
 * conditions in WHERE;
 * a natural join becomes an inner join on the columns that its table and the table before it
 * have in common, as the schema lists them. Nested queries are resolved as well.
 */
final class JoinColumnResolver extends StatementVisitor {

	public JoinColumnResolver(StatementVisitor next, List<Exception> errors) {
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
		List<AbstractTask> where = JoinBuilder.conjuncts(select.getWhere());
		for (TableName entry : select.getTables()) {
			List<String> seen = new ArrayList<String>();
			for (TableName current = entry; current != null; current = current.hasJoin() ? current.getJoin().getTable() : null) {
				seen.add(current.getAliasOrName() == null ? "" : current.getAliasOrName().toLowerCase());
				JoinDefinition join = current.getJoin();
				if (join != null && join.getCondition() == null && join.getColumns().length == 0) {
					if (join.getJoinType() == JoinType.NATURAL)
						resolveNatural(current, join, schema);
					else if (join.getJoinType() == JoinType.INNER)
						join.setCondition(takeConditions(where, seen, join.getTable().getAliasOrName()));
				}
			}
		}
		select.setWhere(JoinBuilder.and(where));
	}

	/**
	 * Removes from the WHERE list and returns (as an AND) the comparisons that read the joined
	 * table and only tables already in the chain.
	 */
	static AbstractTask takeConditions(List<AbstractTask> where, List<String> seen, String joined) {
		if (joined == null)
			return null;
		List<String> allowed = new ArrayList<String>(seen);
		allowed.add(joined.toLowerCase());
		List<AbstractTask> taken = new ArrayList<AbstractTask>();
		for (int i = where.size() - 1; i >= 0; i--) {
			AbstractTask condition = where.get(i);
			if (!(condition instanceof ComparisonCondition))
				continue;
			List<String> prefixes = JoinBuilder.prefixes(condition);
			if (prefixes.size() > 1 && prefixes.contains(joined.toLowerCase()) && allowed.containsAll(prefixes)) {
				taken.add(0, condition);
				where.remove(i);
			}
		}
		return JoinBuilder.and(taken);
	}

	/**
	 * Makes a natural join an inner join on the common columns of the two named tables.
	 */
	private static void resolveNatural(TableName left, JoinDefinition join, SchemaSource schema) throws Exception {
		TableName right = join.getTable();
		if (schema == null || MatchContext.of(left) != MatchContext.SimpleTable || MatchContext.of(right) != MatchContext.SimpleTable)
			return;
		ColumnMetadata[] leftColumns = schema.getTables(left.getCatalog(), left.getSchema(), left.getName());
		ColumnMetadata[] rightColumns = schema.getTables(right.getCatalog(), right.getSchema(), right.getName());
		if (leftColumns == null || rightColumns == null)
			return;
		List<AbstractTask> conditions = new ArrayList<AbstractTask>();
		for (ColumnMetadata l : leftColumns) {
			for (ColumnMetadata r : rightColumns) {
				if (StringUtils.equalsIgnoreCase(l.getColumnName(), r.getColumnName())) {
					conditions.add(new ComparisonCondition(new ColumnReference(new TableName(left.getAliasOrName()), l.getColumnName()),
							ComparisonOperator.EQUAL, new ColumnReference(new TableName(right.getAliasOrName()), r.getColumnName())));
				}
			}
		}
		if (!conditions.isEmpty())
			left.setJoin(new JoinDefinition(JoinType.INNER, right, JoinBuilder.and(conditions)));
	}
}
