package ObroVo;

import java.util.List;

/**
 * Resolves the constants of GROUP BY and ORDER BY: a constant does not group or order rows, so
 * it is dropped, except a whole number in ORDER BY, which stands for the select list item at
 * that position and is replaced by it (by its alias when it has one).
 */
final class ConstantColumnRule extends NormalizationRule {

	public ConstantColumnRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.ConstantColumn, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return canApply(statement);
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			ExpressionList<ValueExpression> groupBy = new ExpressionList<ValueExpression>();
			for (ValueExpression item : select.getGroupBy()) {
				if (!isLiteral(item))
					groupBy.add(item);
			}
			select.setGroupBy(groupBy);
			ExpressionList<OrderItem> orderBy = new ExpressionList<OrderItem>();
			for (OrderItem item : select.getOrderBy()) {
				ValueExpression expression = item.getExpression();
				if (!isLiteral(expression)) {
					orderBy.add(item);
					continue;
				}
				int position = expression.getParameter().getDataType() == DataType.NUMBER ? expression.getParameter().getIntValue(0) : 0;
				if (position >= 1 && position <= select.getColumns().size()) {
					ColumnExpression column = select.getColumns().get(position - 1);
					if (column instanceof AllColumnsExpression) {
						orderBy.add(item);
						continue;
					}
					item.setExpression(column.hasAlias() ? new ColumnReference(column.getAlias())
							: new ColumnBuilder().expression(column).alias(null).build());
					orderBy.add(item);
				}
			}
			select.setOrderBy(orderBy);
		}
	}

	private static boolean isLiteral(ValueExpression expression) {
		ValueExpression value = expression instanceof LiteralExpression ? ((LiteralExpression) expression).getValueExpression() : expression;
		return value instanceof ParameterInfo && !((ParameterInfo) value).isPlaceholder();
	}
}
