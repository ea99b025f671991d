package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the labels of a select list unique: an item whose label (alias, or name without alias)
 * an earlier item already has gets the label with a number appended as alias.
 */
final class UniqueAliasFixRule extends NormalizationRule {

	public UniqueAliasFixRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.FixUniqueAlias, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return canApply(statement);
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			List<String> labels = new ArrayList<String>();
			for (ColumnExpression item : select.getColumns()) {
				if (!(item instanceof AllColumnsExpression))
					labels.add(String.valueOf(item.getLabel()).toLowerCase());
			}
			List<String> taken = new ArrayList<String>();
			ExpressionList<ColumnExpression> items = new ExpressionList<ColumnExpression>();
			for (ColumnExpression item : select.getColumns()) {
				if (item instanceof AllColumnsExpression) {
					items.add(item);
					continue;
				}
				String label = String.valueOf(item.getLabel());
				String unique = label;
				for (int i = 1; taken.contains(unique.toLowerCase()) || !unique.equals(label) && labels.contains(unique.toLowerCase()); i++)
					unique = label + i;
				taken.add(unique.toLowerCase());
				items.add(unique.equals(label) ? item : new ColumnBuilder().expression(item).alias(unique).build());
			}
			select.setColumns(items);
		}
	}
}
