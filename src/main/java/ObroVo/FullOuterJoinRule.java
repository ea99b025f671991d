package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Simplifies full outer joins that the WHERE clause makes narrower: where a comparison of the
 * WHERE clause (one of its AND operands) reads a column of the joined table, the rows without a
 * joined row are filtered out anyway, and where one reads a column of the tables before the join,
 * the rows without those are. A full join with both kinds of comparison becomes an inner join,
 * one with only the first kind a right join (turned into a left join), one with only the second
 * kind a left join. A full join that cannot be simplified is reported as not normalized.
 */
final class FullOuterJoinRule extends NormalizationRule {

	public FullOuterJoinRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.FullOuterJoin, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			for (JoinDefinition join : select.getJoins()) {
				if (join.getJoinType() == JoinType.FULL)
					return true;
			}
		}
		return false;
	}

	@Override
	protected void apply(JoinQueryExpression statement) throws Exception {
		for (QueryExpression2 select : selectsOf(statement)) {
			List<String> filtered = new ArrayList<String>();
			for (AbstractTask condition : JoinBuilder.conjuncts(select.getWhere())) {
				if (rejectsNull(condition))
					filtered.addAll(JoinBuilder.prefixes(condition));
			}
			ExpressionList<TableName> tables = new ExpressionList<TableName>();
			for (TableName entry : select.getTables())
				tables.add(simplify(entry, filtered, select));
			select.setTables(tables);
		}
	}

	private TableName simplify(TableName entry, List<String> filtered, QueryExpression2 select) throws ConnectorException2 {
		List<String> before = new ArrayList<String>();
		boolean right = false;
		for (TableName current = entry; current.hasJoin(); current = current.getJoin().getTable()) {
			before.add(current.getAliasOrName() == null ? "" : current.getAliasOrName().toLowerCase());
			JoinDefinition join = current.getJoin();
			if (join.getJoinType() != JoinType.FULL)
				continue;
			String joined = join.getTable().getAliasOrName() == null ? "" : join.getTable().getAliasOrName().toLowerCase();
			boolean joinedFiltered = filtered.contains(joined);
			boolean beforeFiltered = false;
			for (String table : before)
				beforeFiltered |= filtered.contains(table);
			JoinType type = joinedFiltered && beforeFiltered ? JoinType.INNER
					: joinedFiltered ? JoinType.RIGHT : beforeFiltered ? JoinType.LEFT : null;
			if (type == null)
				throw MessageFormatter3.createException("Normalization No Support Exception",
						"Normalization is not supported for the FULL OUTER JOIN of the SQL statement '{0}'.", new Object[] { select });
			current.setJoin(new JoinDefinition(type, join.getTable(), join.getCondition(), join.getColumns()));
			right |= type == JoinType.RIGHT;
		}
		return right ? RightJoinRule.toLeftJoins(entry) : entry;
	}

	/**
	 * True for a comparison that is not true where a column it reads is NULL (one with a
	 * sub-query may be true for NULL when the sub-query yields no row).
	 */
	private static boolean rejectsNull(AbstractTask condition) {
		if (!(condition instanceof ComparisonCondition))
			return false;
		ComparisonCondition comparison = (ComparisonCondition) condition;
		switch (comparison.getOperator()) {
			case EQUAL:
			case NOT_EQUAL:
			case BIGGER:
			case BIGGER_EQUAL:
			case SMALLER:
			case SMALLER_EQUAL:
			case LIKE:
			case IN:
			case BETWEEN:
				return comparison.getSubquery() == null;
			case IS_NOT:
				return !comparison.isNegated();
			case IS:
				return comparison.isNegated();
			default:
				return false;
		}
	}
}
