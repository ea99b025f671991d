package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimizes the conditions of a statement: an AND or OR drops operands that repeat an earlier
 * one, an AND drops the operands that are always true and is false when one is always false, an
 * OR drops the operands that are always false and is true when one is always true, and NOT NOT x
 * is x. A WHERE or HAVING that is always true is dropped.
 */
final class CriteriaMinimizer {

	/**
	 * Minimizes the WHERE condition of the statement and the HAVING condition of a query.
	 */
	public void minimize(QueryExpression query) {
		JoinQueryExpression statement = query.getStatement();
		if (statement == null)
			return;
		statement.setWhere(dropTrue(minimize(statement.getWhere())));
		if (statement instanceof QueryExpressionNode)
			((QueryExpressionNode) statement).setHaving(dropTrue(minimize(((QueryExpressionNode) statement).getHaving())));
	}

	private static AbstractTask dropTrue(AbstractTask condition) {
		return condition instanceof ConstantPredicate && ((ConstantPredicate) condition).isTrue() ? null : condition;
	}

	/**
	 * The minimized condition; null for null.
	 */
	public static AbstractTask minimize(AbstractTask condition) {
		if (condition instanceof NegatedComparison) {
			ValueExpression inner = ((NegatedComparison) condition).getCondition();
			AbstractTask minimized = inner instanceof AbstractTask ? minimize((AbstractTask) inner) : null;
			if (minimized instanceof ConstantPredicate)
				return new ConstantPredicate(!((ConstantPredicate) minimized).isTrue());
			if (minimized instanceof NegatedComparison)
				return ((NegatedComparison) minimized).getCondition();
			return minimized == inner ? condition : new NegatedComparison(minimized);
		}
		if (!(condition instanceof LogicalFilter))
			return condition;
		LogicalOperator operator = ((LogicalFilter) condition).getOperator();
		boolean isAnd = operator == LogicalOperator.And;
		List<AbstractTask> operands = new ArrayList<AbstractTask>();
		collect(condition, operator, operands);
		List<AbstractTask> kept = new ArrayList<AbstractTask>();
		List<String> texts = new ArrayList<String>();
		for (AbstractTask operand : operands) {
			AbstractTask minimized = minimize(operand);
			if (minimized instanceof ConstantPredicate) {
				if (((ConstantPredicate) minimized).isTrue() != isAnd)
					return minimized;
				continue;
			}
			String text = String.valueOf(minimized).toLowerCase();
			if (!texts.contains(text)) {
				texts.add(text);
				kept.add(minimized);
			}
		}
		if (kept.isEmpty())
			return new ConstantPredicate(isAnd);
		if (kept.size() == operands.size() && sameNodes(kept, operands))
			return condition;
		AbstractTask result = null;
		for (AbstractTask operand : kept)
			result = result == null ? operand : new LogicalFilter(result, operator, operand);
		return result;
	}

	private static void collect(ValueExpression condition, LogicalOperator operator, List<AbstractTask> operands) {
		if (condition instanceof LogicalFilter && ((LogicalFilter) condition).getOperator() == operator) {
			collect(((LogicalFilter) condition).getLeft(), operator, operands);
			collect(((LogicalFilter) condition).getRight(), operator, operands);
		} else if (condition instanceof AbstractTask) {
			operands.add((AbstractTask) condition);
		}
	}

	private static boolean sameNodes(List<AbstractTask> a, List<AbstractTask> b) {
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i) != b.get(i))
				return false;
		}
		return true;
	}
}
