package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the join comparisons of the WHERE clause into the inner joins: a comparison (an AND
 * operand of the WHERE clause) that reads the table of an inner join and otherwise only tables
 * before it in the chain is added to the join's ON condition.
 */
final class JoinCriteriaRule extends NormalizationRule {

	public JoinCriteriaRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.CriteriaInJoin, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (select.getWhere() == null)
				continue;
			for (JoinDefinition join : select.getJoins()) {
				if (join.getJoinType() == JoinType.INNER)
					return true;
			}
		}
		return false;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			List<AbstractTask> where = JoinBuilder.conjuncts(select.getWhere());
			for (TableName entry : select.getTables()) {
				List<String> seen = new ArrayList<String>();
				for (TableName current = entry; current != null; current = current.hasJoin() ? current.getJoin().getTable() : null) {
					seen.add(current.getAliasOrName() == null ? "" : current.getAliasOrName().toLowerCase());
					JoinDefinition join = current.getJoin();
					if (join == null || join.getJoinType() != JoinType.INNER || join.getTable().getAliasOrName() == null)
						continue;
					AbstractTask taken = JoinColumnResolver.takeConditions(where, seen, join.getTable().getAliasOrName());
					if (taken != null)
						join.setCondition(join.getCondition() == null ? taken : new LogicalFilter(join.getCondition(), LogicalOperator.And, taken));
				}
			}
			select.setWhere(JoinBuilder.and(where));
		}
	}
}
