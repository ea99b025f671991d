package ObroVo;

import java.util.List;

/**
 * Turns right outer joins into left outer joins: in a join chain "x RIGHT JOIN t ON c", where x
 * is the part of the chain read so far, becomes "t LEFT JOIN ( x ) ON c"; the joins that follow
 * stay after it. Nested references and the queries nested in the statement are rewritten too.
 */
final class RightJoinRule extends NormalizationRule {

	public RightJoinRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.RightJoin, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			for (JoinDefinition join : select.getJoins()) {
				if (join.getJoinType() == JoinType.RIGHT)
					return true;
			}
			for (TableName table : tableRefs(select)) {
				if (table.hasJoin() && table.getJoin().getJoinType() == JoinType.RIGHT)
					return true;
			}
		}
		return false;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			ExpressionList<TableName> tables = new ExpressionList<TableName>();
			for (TableName entry : select.getTables())
				tables.add(toLeftJoins(entry));
			select.setTables(tables);
		}
	}

	/**
	 * The join chain with its right joins turned into left joins.
	 */
	static TableName toLeftJoins(TableName entry) {
		TableName chain = single(entry);
		for (TableName current = entry; current.hasJoin(); current = current.getJoin().getTable()) {
			JoinDefinition join = current.getJoin();
			TableName next = single(join.getTable());
			if (join.getJoinType() == JoinType.RIGHT) {
				TableName left = chain.hasJoin() ? new TableName(null, chain) : chain;
				next.setJoin(new JoinDefinition(JoinType.LEFT, left, join.getCondition(), join.getColumns()));
				chain = next;
			} else {
				TableName last = chain;
				while (last.hasJoin())
					last = last.getJoin().getTable();
				last.setJoin(new JoinDefinition(join.getJoinType(), next, join.getCondition(), join.getColumns()));
			}
		}
		return chain;
	}

	/**
	 * A copy of the reference without its join; the chain inside a nested reference is rewritten.
	 */
	private static TableName single(TableName table) {
		TableName copy = (TableName) table.clone();
		copy.setJoin(null);
		if (copy.isNested()) {
			TableName nested = new TableName(copy.getAlias(), toLeftJoins(copy.getNested()));
			nested.setPivot(copy.getPivot());
			return nested;
		}
		return copy;
	}
}
