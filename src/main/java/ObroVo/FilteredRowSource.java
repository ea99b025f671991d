package ObroVo;

import java.util.List;

/**
 * Prepares the IN sub-query comparisons of a WHERE clause for the semi join normalization:
 * "x NOT IN (SELECT ...)" (and a negated IN) becomes "NOT (x IN (SELECT ...))", the form that
 * the normalization turns into an anti join. Nested queries are prepared as well.
 */
final class FilteredRowSource extends StatementVisitor {

	public FilteredRowSource(StatementVisitor next, List<Exception> errors) {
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
		statement.setWhere(rewrite(statement.getWhere()));
	}

	private static AbstractTask rewrite(AbstractTask condition) {
		if (condition instanceof LogicalFilter) {
			LogicalFilter logical = (LogicalFilter) condition;
			ValueExpression left = logical.getLeft() instanceof AbstractTask ? rewrite((AbstractTask) logical.getLeft()) : logical.getLeft();
			ValueExpression right = logical.getRight() instanceof AbstractTask ? rewrite((AbstractTask) logical.getRight()) : logical.getRight();
			return left == logical.getLeft() && right == logical.getRight() ? logical : new LogicalFilter(left, logical.getOperator(), right);
		}
		if (condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getSubquery() != null) {
			ComparisonCondition comparison = (ComparisonCondition) condition;
			boolean notIn = comparison.getOperator() == ComparisonOperator.NOT_IN != comparison.isNegated();
			if (notIn && (comparison.getOperator() == ComparisonOperator.IN || comparison.getOperator() == ComparisonOperator.NOT_IN))
				return new NegatedComparison(new ComparisonCondition(comparison.getLeft(), ComparisonOperator.IN, comparison.getRight()));
		}
		return condition;
	}
}
