package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes inner joins equi-joins: of the AND operands of an inner join's ON condition, those that
 * are not an equality of columns of two tables move to the WHERE clause, where they filter the
 * same rows. A join whose condition has no such equality keeps its condition.
 */
final class EquiInnerJoinRule extends NormalizationRule {

	public EquiInnerJoinRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.EquiInnerJoin, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			for (JoinDefinition join : select.getJoins()) {
				if (join.getJoinType() == JoinType.INNER && join.getCondition() != null)
					return true;
			}
		}
		return false;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			List<AbstractTask> where = JoinBuilder.conjuncts(select.getWhere());
			for (JoinDefinition join : select.getJoins()) {
				if (join.getJoinType() != JoinType.INNER || join.getCondition() == null)
					continue;
				List<AbstractTask> equalities = new ArrayList<AbstractTask>();
				List<AbstractTask> others = new ArrayList<AbstractTask>();
				for (AbstractTask condition : JoinBuilder.conjuncts(join.getCondition()))
					(isEquality(condition) ? equalities : others).add(condition);
				if (equalities.isEmpty() || others.isEmpty())
					continue;
				join.setCondition(JoinBuilder.and(equalities));
				where.addAll(others);
			}
			select.setWhere(JoinBuilder.and(where));
		}
	}

	private static boolean isEquality(AbstractTask condition) {
		if (!(condition instanceof ComparisonCondition))
			return false;
		ComparisonCondition comparison = (ComparisonCondition) condition;
		return comparison.getOperator() == ComparisonOperator.EQUAL && !comparison.isNegated()
				&& comparison.getLeft() instanceof ColumnReference && comparison.getRight() instanceof ColumnReference
				&& JoinBuilder.prefixes(comparison).size() == 2;
	}
}
