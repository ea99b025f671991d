package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimizes the conditions of a query that joins tables: the WHERE, HAVING and ON conditions
 * are minimized (CriteriaMinimizer), and the WHERE drops the comparisons that an inner join's ON
 * condition already makes. Nested queries are minimized as well.
 */
final class JoinMinimizer extends StatementVisitor {

	public JoinMinimizer(StatementVisitor next, List<Exception> errors) {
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
		List<String> joined = new ArrayList<String>();
		for (JoinDefinition join : select.getJoins()) {
			join.setCondition(CriteriaMinimizer.minimize(join.getCondition()));
			if (join.getJoinType() == JoinType.INNER) {
				for (AbstractTask condition : JoinBuilder.conjuncts(join.getCondition()))
					joined.add(condition.toString().toLowerCase());
			}
		}
		List<AbstractTask> where = new ArrayList<AbstractTask>();
		for (AbstractTask condition : JoinBuilder.conjuncts(CriteriaMinimizer.minimize(select.getWhere()))) {
			if (!joined.contains(condition.toString().toLowerCase()))
				where.add(condition);
		}
		AbstractTask minimized = JoinBuilder.and(where);
		select.setWhere(minimized instanceof ConstantPredicate && ((ConstantPredicate) minimized).isTrue() ? null : minimized);
		select.setHaving(CriteriaMinimizer.minimize(select.getHaving()));
	}
}
