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

	public TableName getTable()
	{
		return this.table;
	}
}
