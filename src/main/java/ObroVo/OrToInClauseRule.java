package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces an OR of equality comparisons of one column with constants by an IN list:
 * x = 1 OR x = 2 OR x = 3 becomes x IN (1, 2, 3). The OR operands that do not fit stay ORed
 * with the IN comparison.
 */
final class OrToInClauseRule extends NormalizationRule {

	public OrToInClauseRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.ReplaceOrLogicalOperatorWithInClause, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return true;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		rewriteConditions(statement, OrToInClauseRule::replace);
	}

	private static AbstractTask replace(AbstractTask condition) {
		if (!(condition instanceof LogicalFilter))
			return condition;
		LogicalFilter logical = (LogicalFilter) condition;
		if (logical.getOperator() == LogicalOperator.And) {
			ValueExpression left = logical.getLeft() instanceof AbstractTask ? replace((AbstractTask) logical.getLeft()) : logical.getLeft();
			ValueExpression right = logical.getRight() instanceof AbstractTask ? replace((AbstractTask) logical.getRight()) : logical.getRight();
			return left == logical.getLeft() && right == logical.getRight() ? logical : new LogicalFilter(left, logical.getOperator(), right);
		}
		List<AbstractTask> operands = new ArrayList<AbstractTask>();
		collect(logical, operands);
		List<String> columns = new ArrayList<String>();
		List<List<ValueExpression>> values = new ArrayList<List<ValueExpression>>();
		List<ValueExpression> columnNodes = new ArrayList<ValueExpression>();
		List<AbstractTask> rest = new ArrayList<AbstractTask>();
		for (AbstractTask operand : operands) {
			ComparisonCondition comparison = operand instanceof ComparisonCondition ? (ComparisonCondition) operand : null;
			if (comparison == null || comparison.getOperator() != ComparisonOperator.EQUAL || comparison.isNegated()
					|| !(comparison.getLeft() instanceof ColumnReference) || comparison.getRight() == null || !comparison.getRight().isConstant()) {
				rest.add(operand instanceof LogicalFilter ? replace(operand) : operand);
				continue;
			}
			String key = comparison.getLeft().toString().toLowerCase();
			int index = columns.indexOf(key);
			if (index < 0) {
				columns.add(key);
				columnNodes.add(comparison.getLeft());
				values.add(new ArrayList<ValueExpression>());
				index = columns.size() - 1;
			}
			values.get(index).add(comparison.getRight());
		}
		boolean changed = false;
		List<AbstractTask> result = new ArrayList<AbstractTask>();
		for (int i = 0; i < columns.size(); i++) {
			List<ValueExpression> list = values.get(i);
			if (list.size() == 1) {
				result.add(new ComparisonCondition(columnNodes.get(i), ComparisonOperator.EQUAL, list.get(0)));
			} else {
				result.add(new ComparisonCondition(columnNodes.get(i), ComparisonOperator.IN,
						new CompositeNode(list.toArray(new ValueExpression[list.size()]))));
				changed = true;
			}
		}
		if (!changed)
			return condition;
		result.addAll(rest);
		AbstractTask or = null;
		for (AbstractTask operand : result)
			or = or == null ? operand : new LogicalFilter(or, LogicalOperator.Or, operand);
		return or;
	}

	private static void collect(ValueExpression condition, List<AbstractTask> operands) {
		if (condition instanceof LogicalFilter && ((LogicalFilter) condition).getOperator() == LogicalOperator.Or) {
			collect(((LogicalFilter) condition).getLeft(), operands);
			collect(((LogicalFilter) condition).getRight(), operands);
		} else if (condition instanceof AbstractTask) {
			operands.add((AbstractTask) condition);
		}
	}
}
