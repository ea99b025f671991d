package ObroVo;

/**
 * Tells whether a column reference names an item of a select list: the item's alias or, for an
 * item without alias, its column name; a table prefix of the reference must be the item's table.
 */
final class ColumnMatcher {

	public boolean matches(ColumnReference reference, ColumnExpression item) {
		if (reference == null || item == null || reference.getName() == null)
			return false;
		String label = item.hasAlias() ? item.getAlias() : item.getName();
		if (!StringUtils.equalsIgnoreCase(reference.getName(), label))
			return false;
		if (reference.getTable() == null || item.getTable() == null)
			return true;
		return item.refersTo(reference.getTable().getAliasOrName());
	}
}
