package ObroVo;

import java.util.List;

/**
 * Names the formula items of a select list: a function call or an operation without alias gets
 * its text as alias, the label it is known by.
 */
final class FormulaAliasRule extends NormalizationRule {

	public FormulaAliasRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.FormulaAlias, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return canApply(statement);
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			ExpressionList<ColumnExpression> items = new ExpressionList<ColumnExpression>();
			for (ColumnExpression item : select.getColumns()) {
				boolean formula = item instanceof FunctionExpression || item instanceof ExpressionWrapper;
				items.add(formula && !item.hasAlias() ? new ColumnBuilder().expression(item).alias(item.getLabel()).build() : item);
			}
			select.setColumns(items);
		}
	}
}
