package ObroVo;

/**
 * The kind of a table reference that a MatchRule is asked about: a named table, a table-valued
 * function, a pivot, a nested reference "( ... )" or a derived table "( SELECT ... )".
 */
public enum MatchContext
{
	SimpleTable,
	TVF,
	Pivot,
	NestedJoin,
	NestedQuery;

	/**
	 * The kind of the reference.
	 */
	public static MatchContext of(TableName table)
	{
		if (table.isDerived())
			return NestedQuery;
		if (table.isNested())
			return NestedJoin;
		if (table.getPivot() != null)
			return Pivot;
		if (table.isFunction())
			return TVF;
		return SimpleTable;
	}
}
