package ObroVo;

import java.util.List;

/**
 * Drops a DISTINCT that cannot remove a row: a SELECT DISTINCT of one named table, without
 * grouping, whose select list holds a key column of the table (as the schema source lists it)
 * returns distinct rows anyway.
 */
final class RemoveDistinctRule extends NormalizationRule {

	public RemoveDistinctRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.RemoveDistinctIfColumnUnique, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		if (schema == null)
			return false;
		for (QueryExpression2 select : selectsOf(statement)) {
			if (select.isDistinct())
				return true;
		}
		return false;
	}

	@Override
	protected void apply(JoinQueryExpression statement) throws Exception {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (!select.isDistinct() || select.isGrouped() || select.getTables().size() != 1)
				continue;
			TableName table = select.getFrom();
			if (MatchContext.of(table) != MatchContext.SimpleTable || table.getName() == null)
				continue;
			ColumnMetadata[] columns = schema.getTables(table.getCatalog(), table.getSchema(), table.getName());
			if (columns != null && selectsKey(select, columns))
				select.setDistinct(false);
		}
	}

	private static boolean selectsKey(QueryExpression2 select, ColumnMetadata[] columns) {
		for (ColumnExpression item : select.getColumns()) {
			if (!(item instanceof ColumnReference) || item instanceof AllColumnsExpression || item.getValueExpression() != null)
				continue;
			for (ColumnMetadata column : columns) {
				if (column.isCurrency() && StringUtils.equalsIgnoreCase(column.getColumnName(), item.getName()))
					return true;
			}
		}
		return false;
	}
}
