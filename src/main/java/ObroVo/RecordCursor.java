package ObroVo;

/**
 * A cursor over rows whose values are read as text, by column name or by column position.
 * getValue reads a named column through findColumn and getString; a cursor without positions
 * (findColumn returns -1) reads names itself. A plain cursor only moves forward: it cannot be reset,
 * and it is compatible with no other type definition.
 */
abstract class RecordCursor
{
	/**
	 * Moves to the next row.
	 *
	 * @return true while there is a row
	 */
	public abstract boolean next() throws Exception;

	/**
	 * The position of the named column, or -1 when the cursor has none for it.
	 */
	public int findColumn(String name)
	{
		return -1;
	}

	/**
	 * The value of the column at the position in the current row.
	 */
	public String getString(int index) throws ConnectorException2
	{
		throw new ConnectorException2("RecordCursor", "The cursor has no column at position " + index + ".");
	}

	/**
	 * The value of the named column in the current row; null when there is no such column.
	 */
	public String getValue(String name) throws Exception
	{
		int index = findColumn(name);
		return index < 0 ? null : getString(index);
	}

	/**
	 * Moves back before the first row.
	 *
	 * @param reentrant true to also drop what was loaded for the current source row
	 */
	public void reset(boolean reentrant) throws Exception
	{
		throw new ConnectorException2("RecordCursor", "The cursor cannot move back.");
	}

	/**
	 * True when the cursor reads rows of the given type definition.
	 */
	public boolean isCompatible(TableDescriptor metadata)
	{
		return false;
	}
}
