package ObroVo;

import java.util.List;

/**
 * Fills an empty GROUP BY: a SELECT without GROUP BY whose select list mixes aggregates with
 * plain columns groups by those columns.
 */
final class EmptyGroupByRule extends NormalizationRule {

	public EmptyGroupByRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.EmptyGroupBy, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return canApply(statement);
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (!select.getGroupBy().isEmpty())
				continue;
			boolean aggregate = false;
			ExpressionList<ValueExpression> plain = new ExpressionList<ValueExpression>();
			for (ColumnExpression item : select.getColumns()) {
				if (item.isAggregate())
					aggregate = true;
				else if (item instanceof ColumnReference && !(item instanceof AllColumnsExpression) && item.getValueExpression() == null)
					plain.add(new ColumnBuilder().expression(item).alias(null).build());
			}
			if (aggregate && !plain.isEmpty())
				select.setGroupBy(plain);
		}
	}
}
