package ObroVo;

import java.util.List;

/**
 * Reads a string in ORDER BY as the name of what to order by: ORDER BY 'name' orders by the
 * select list item with that label, or by the column of that name when no item has it.
 */
final class StrExprOrderByRule extends NormalizationRule {

	public StrExprOrderByRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.StrExprOrderBy, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			for (OrderItem item : select.getOrderBy()) {
				if (text(item.getExpression()) != null)
					return true;
			}
		}
		return false;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			for (OrderItem item : select.getOrderBy()) {
				String name = text(item.getExpression());
				if (name == null)
					continue;
				ColumnExpression column = select.findColumn(null, name);
				item.setExpression(column != null && column.hasAlias() ? new ColumnReference(column.getAlias())
						: column != null && !(column instanceof AllColumnsExpression) ? new ColumnBuilder().expression(column).alias(null).build()
						: new ColumnReference(name));
			}
		}
	}

	/**
	 * The text of a string constant, or null.
	 */
	private static String text(ValueExpression expression) {
		ValueExpression value = expression instanceof LiteralExpression ? ((LiteralExpression) expression).getValueExpression() : expression;
		if (!(value instanceof ParameterInfo) || ((ParameterInfo) value).isPlaceholder() || value.getParameter().getDataType() != DataType.STRING)
			return null;
		String text = value.getParameter().getString(null);
		return text == null || text.length() == 0 ? null : text;
	}
}
