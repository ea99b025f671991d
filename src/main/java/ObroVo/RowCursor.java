/*
 * Presents one map-shaped row as a single-row, forward-only cursor. The constructor builds a
 * one-element key tuple per column from its column name. bindRow looks each key up in the row's
 * TupleMap and caches the first value found, or NULL or EMPTY depending on nullOnMissing. next
 * yields the row once after bindRow or move(-1), and getValue reads the cached values whatever the
 * cursor position.
 */
package ObroVo;

import java.util.List;

class RowCursor implements ColumnAlterSpec
{
	private int cursor = -1;
	private ColumnMetadata[] columns;
	private Value[] values;
	private ValueTuple[] keys;
	private boolean nullOnMissing;
	
	public static ValueTuple createKey(Value key)
	{
		ValueTuple list = ValueTuples.create(true, "", null, new int[]{1}, new int[]{1});
		list.add(key);
		return list;
	}
	
	/**
	 * columnNames is read by position and needs at least columns.length entries.
	 */
	public RowCursor(ColumnMetadata[] columns, List<String> columnNames, boolean nullOnMissing)
	{
		this.columns = columns;
		values = new Value[this.columns.length];
		keys = new ValueTuple[this.columns.length];
		for(int i = 0; i < this.columns.length; i++)
			keys[i] = createKey(new StringValue(columnNames.get(i), 12, false));
		this.nullOnMissing = nullOnMissing;
	}
	
	public void bindRow(Value row)
	{
		TupleMap rowMap = (TupleMap)row.getContent();
		for(int i = 0; i < columns.length; i++)
		{
			if(rowMap.containsKey(keys[i]))
				values[i] = rowMap.lookup(keys[i]).valueAt(0);
			else if(nullOnMissing)
				values[i] = Values.NULL;
			else
				values[i] = Values.EMPTY;
		}
		// Resetting the cursor lets one instance be reused for each new row.
		cursor = -1;
	}
	
	@Override
	public boolean isScrollable() throws Exception
	{
		return false;
	}

	@Override
	public boolean next() throws Exception
	{
		// cursor is -1 before the row and 0 on it, so only the first call advances.
		if(cursor + 1 > 0)
			return false;
		cursor++;
		return true;
	}

	@Override
	public boolean move(int relativeRow) throws Exception
	{
		// Only a step of -1 is accepted, and it rewinds to before the row from any position.
		if(relativeRow == -1)
		{
			cursor = -1;
			return true;
		}
		return false;
	}

	@Override
	public void close() throws Exception
	{
	}

	@Override
	public ColumnMetadata[] getColumns() throws Exception
	{
		return columns;
	}

	@Override
	public Object getValue(int column) throws Exception
	{
		// Out-of-range columns yield null rather than an exception.
		if(column < 0 || column >= columns.length)
			return null;
		return values[column];
	}

	@Override
	public Object getValueAt(int column, int sqlType) throws Exception
	{
		return getValue(column);
	}

	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public int getRowCount() throws Exception
	{
		return 0;
	}

	@Override
	public void setListener(Consumer listener)
	{
	}
}
