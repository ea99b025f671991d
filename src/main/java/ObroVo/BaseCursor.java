package ObroVo;

/**
 * The base of the results that read the rows of another result (the cursor) for a connection:
 * they pass the calls on to the cursor, keep the columns when they were given their own, and count
 * the rows read so far, so they know whether they are before the first row or past the last one
 * and can move to a row by its number. Once closed, closed is set.
 */
abstract class BaseCursor implements ColumnAlterSpec, RecordIterator
{
	protected ClientConfig config;
	protected ColumnAlterSpec cursor;
	protected ColumnMetadata[] columns;
	protected boolean closed;
	private int position = -1;
	private boolean atEnd;

	protected BaseCursor(ClientConfig config, ColumnAlterSpec cursor)
	{
		this.config = config;
		this.cursor = cursor;
	}

	@Override
	public boolean isScrollable() throws Exception
	{
		return cursor != null && cursor.isScrollable();
	}

	@Override
	public boolean next() throws Exception
	{
		if (cursor == null || atEnd)
			return false;
		if (cursor.next())
		{
			position++;
			return true;
		}
		atEnd = true;
		return false;
	}

	/**
	 * Moves by the given number of rows; -1 goes back before the first row.
	 */
	@Override
	public boolean move(int relative) throws Exception
	{
		if (cursor == null)
			return false;
		boolean moved = cursor.move(relative);
		if (moved && relative == -1)
		{
			position = -1;
			atEnd = false;
		}
		else if (moved)
		{
			position += relative;
		}
		return moved;
	}

	/**
	 * Moves to the first row.
	 */
	public boolean moveFirst() throws Exception
	{
		return move(-1) && next();
	}

	/**
	 * Moves to the row with the number (from 0): back to the start when it lies behind, then on.
	 */
	public boolean moveTo(int row) throws Exception
	{
		if (row < position && !move(-1))
			return false;
		while (position < row)
		{
			if (!next())
				return false;
		}
		return position == row;
	}

	/**
	 * Moves on to the next result of a statement that returns more than one; a plain cursor has
	 * only one.
	 */
	public boolean nextResultSet() throws Exception
	{
		return false;
	}

	/**
	 * True when the cursor can read values of other rows than the current one.
	 */
	public boolean isRowSource()
	{
		return cursor instanceof RowSource;
	}

	/**
	 * The number of rows read so far.
	 */
	public int getLoadedRowCount()
	{
		return position + 1;
	}

	@Override
	public boolean isAtEnd() throws Exception
	{
		return atEnd;
	}

	@Override
	public boolean isBeforeStart()
	{
		return position < 0 && !atEnd;
	}

	@Override
	public void close() throws Exception
	{
		if (cursor != null)
			cursor.close();
		cursor = null;
		closed = true;
	}

	@Override
	public ColumnMetadata[] getColumns() throws Exception
	{
		if (columns != null)
			return columns;
		return cursor == null ? new ColumnMetadata[0] : cursor.getColumns();
	}

	@Override
	public Object getValue(int column) throws Exception
	{
		if (cursor == null)
			throw new Exception("The result is closed.");
		return cursor.getValue(column);
	}

	@Override
	public Object getValueAt(int column, int sqlType) throws Exception
	{
		if (cursor == null)
			throw new Exception("The result is closed.");
		return cursor.getValueAt(column, sqlType);
	}

	@Override
	public int getColumnCount()
	{
		try
		{
			return getColumns().length;
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	@Override
	public int getRowCount() throws Exception
	{
		return cursor == null ? 0 : cursor.getRowCount();
	}

	@Override
	public void setListener(Consumer listener)
	{
		if (cursor != null)
			cursor.setListener(listener);
	}
}
