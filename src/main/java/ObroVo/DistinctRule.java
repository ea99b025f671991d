package ObroVo;

import java.util.List;

/**
 * Turns SELECT DISTINCT into grouping: a SELECT DISTINCT without GROUP BY whose select list
 * holds columns and calls but no aggregate and no "*" groups by its select list instead.
 */
final class DistinctRule extends NormalizationRule {

	public DistinctRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.Distinct, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (fits(select))
				return true;
		}
		return false;
	}

	private static boolean fits(QueryExpression2 select) {
		if (!select.isDistinct() || select.isGrouped() || select.getColumns().isEmpty())
			return false;
		for (ColumnExpression item : select.getColumns()) {
			if (item instanceof AllColumnsExpression || item.isAggregate() || !(item instanceof ColumnReference || item instanceof FunctionExpression))
				return false;
		}
		return true;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (!fits(select))
				continue;
			ExpressionList<ValueExpression> groupBy = new ExpressionList<ValueExpression>();
			for (ColumnExpression item : select.getColumns())
				groupBy.add(new ColumnBuilder().expression(item).alias(null).build());
			select.setGroupBy(groupBy);
			select.setDistinct(false);
		}
	}
}
