package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A result over rows that are already in memory (the rows of a system table, the generated keys
 * of an insert). Its columns are the query's select list resolved against the columns of the
 * query's tables; without a select list ("*" or no query) they are all the tables' columns, and
 * without tables the names that the first row holds. Values are read from the current row by
 * column name.
 */
class SkipCursor implements ColumnAlterSpec
{
	private final QueryExpressionNode query;
	private final List rows;
	private Hashtable tableColumns = new Hashtable();
	private ColumnMetadata[] columns;
	private int position = -1;

	public SkipCursor(CoreConnection connection, QueryExpressionNode query, List rows)
	{
		this.query = query;
		this.rows = rows == null ? new ArrayList() : rows;
	}

	/**
	 * The columns of the query's tables, by table alias (or name) in lower case.
	 */
	public void setTableColumns(Hashtable tables)
	{
		this.tableColumns = tables == null ? new Hashtable() : tables;
		this.columns = null;
	}

	/**
	 * Moves before the row at the given position (-1 is before the first row).
	 */
	public void setPosition(int position)
	{
		this.position = Math.max(-1, Math.min(position, this.rows.size()));
	}

	@Override
	public boolean isScrollable() throws Exception
	{
		return true;
	}

	@Override
	public boolean next() throws Exception
	{
		if (this.position + 1 >= this.rows.size())
		{
			this.position = this.rows.size();
			return false;
		}
		this.position++;
		return true;
	}

	@Override
	public boolean move(int relative) throws Exception
	{
		int target = this.position + relative;
		if (target < -1 || target > this.rows.size())
		{
			return false;
		}
		this.position = target;
		return true;
	}

	@Override
	public void close() throws Exception
	{
		this.position = this.rows.size();
	}

	@Override
	public ColumnMetadata[] getColumns() throws Exception
	{
		if (this.columns == null)
		{
			this.columns = resolveColumns();
		}
		return this.columns;
	}

	@Override
	public Object getValue(int i) throws Exception
	{
		if (this.position < 0 || this.position >= this.rows.size())
		{
			return null;
		}
		ColumnMetadata[] current = getColumns();
		if (i < 0 || i >= current.length)
		{
			return null;
		}
		return ((ConnectionProperties2) this.rows.get(this.position)).getProperty(current[i].getColumnName());
	}

	@Override
	public Object getValueAt(int i, int type) throws Exception
	{
		return getValue(i);
	}

	@Override
	public int getColumnCount()
	{
		try
		{
			return getColumns().length;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * -1: a result of rows, not an update count.
	 */
	@Override
	public int getRowCount() throws Exception
	{
		return -1;
	}

	@Override
	public void setListener(Consumer consumer)
	{
	}

	private ColumnMetadata[] resolveColumns()
	{
		List<ColumnMetadata> all = new ArrayList<ColumnMetadata>();
		for (Object filter : this.tableColumns.values())
		{
			for (ColumnMetadata column : ((ColumnFilter) filter).toArray())
			{
				all.add(column);
			}
		}
		if (all.isEmpty() && !this.rows.isEmpty())
		{
			int ordinal = 0;
			for (String name : ((ConnectionProperties2) this.rows.get(0)).getNames())
			{
				all.add(new ColumnMetadata(ordinal++, "", "", name, null, 2000, 2000));
			}
		}
		if (this.query == null || this.query.getColumns() == null || this.query.getColumns().isEmpty())
		{
			return all.toArray(new ColumnMetadata[0]);
		}
		List<ColumnMetadata> selected = new ArrayList<ColumnMetadata>();
		for (ColumnExpression expression : this.query.getColumns())
		{
			if (expression instanceof AllColumnsExpression)
			{
				selected.addAll(all);
				continue;
			}
			ColumnMetadata match = null;
			for (ColumnMetadata column : all)
			{
				if (expression.matchesName(column.getColumnName()))
				{
					match = column;
					break;
				}
			}
			selected.add(match != null ? match : new ColumnMetadata(selected.size(), "", "", expression.getName(), null, 2000, 2000));
		}
		return selected.toArray(new ColumnMetadata[0]);
	}
}
