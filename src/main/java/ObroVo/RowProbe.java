package ObroVo;

/**
 * Finds out whether a statement compares a value with the rows of a sub-query through IN or
 * NOT IN, the comparisons that a semi or anti join can replace.
 */
final class RowProbe implements StatementVisitor2 {
	private boolean rows;

	public boolean hasRows() {
		return rows;
	}

	public void visit(AbstractTask condition) {
		if (condition instanceof ComparisonCondition) {
			ComparisonCondition comparison = (ComparisonCondition) condition;
			if ((comparison.getOperator() == ComparisonOperator.IN || comparison.getOperator() == ComparisonOperator.NOT_IN)
					&& comparison.getSubquery() != null)
				rows = true;
		}
	}

	public void visit(TableName table) {
	}

	public void visit(JoinQueryExpression join) {
	}

	public void visit(ColumnExpression columnReference) {
	}

	public void visit(QueryExpressionNode select) {
	}
}
