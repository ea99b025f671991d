package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what a write returned: the rows of its result (the values the service gave back, such as
 * the Id of a created record) and the number of rows it affected.
 */
class ResultInfoCollector
{
	private final List<ResultRow> rows = new ArrayList<ResultRow>();
	private int affectedCount = 0;
	private TableName table;
	private ColumnMetadata[] columns = new ColumnMetadata[0];

	/** Reads the rows of the result and its count of affected rows; the result stays open. */
	public void collect(TableName table, QueryExpression statement, ColumnAlterSpec result) throws Exception
	{
		this.table = table;
		this.rows.clear();
		if (result == null)
		{
			this.affectedCount = 0;
			return;
		}
		ColumnMetadata[] columns = result.getColumns();
		this.columns = columns;
		while (result.next())
		{
			Object[] values = new Object[columns.length];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = result.getValue(i);
			}
			this.rows.add(new ResultRow(columns, values));
		}
		this.affectedCount = result.getRowCount();
	}

	public List<ResultRow> getRows()
	{
		return this.rows;
	}

	public int getAffectedCount()
	{
		return this.affectedCount;
	}

	/**
	 * What the write generated: its rows by column name, keyed by their first column (the Id of a
	 * created record); null when it gave no rows back.
	 */
	public GeneratedKeyInfo getGeneratedKeys()
	{
		if (this.rows.isEmpty() || this.columns.length == 0)
		{
			return null;
		}
		List<ConnectionProperties2> keys = new ArrayList<ConnectionProperties2>();
		for (ResultRow row : this.rows)
		{
			ConnectionProperties2 key = new ConnectionProperties2();
			for (ColumnMetadata column : this.columns)
			{
				Object value = row.getValue(column.getColumnName());
				key.set(column.getColumnName(), value == null ? null : value.toString());
			}
			keys.add(key);
		}
		return new GeneratedKeyInfo(this.table, this.columns[0].getColumnName(), keys);
	}

	public TableName getTable()
	{
		return this.table;
	}
}
