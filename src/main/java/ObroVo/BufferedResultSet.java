/*
 * Adapts a change-log source into a forward-only row set. Each source row carries an xid and a
 * data column. The data text is expanded by rowSet.buildQuery into a queue of rows, which next
 * hands out one at a time, appending the xid and, when the base table has a delete-flag column, a
 * deleted flag. The source only advances once the queue is empty, so every queued row comes from
 * the current source row.
 */
package ObroVo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.LinkedList;
import java.util.Queue;

public class BufferedResultSet implements ColumnAlterSpec
{

	public ColumnValue currentRow;
	private Queue<ColumnValue> pendingRows = new LinkedList<ColumnValue>();
	private int rowCount;
	private ColumnInfo5[] columns;
	private ConnectionSession statement;
	public ColumnAlterSpec source;
	public TypedQueryBase rowSet;
	private boolean hasSyncColumn = false;
	public int xidIndex = -1;
	public int dataIndex = -1;
	public int columnCount = -1;
	public int syncIndex = -1;
	public ValueConverter converter = new ValueConverter();
	public String cursorName;

	/**
	 * The output layout is the given columns, then xid at index columns.length, then the deleted
	 * flag at columns.length + 1 if any base-table column is a delete flag. Example: three columns
	 * with ordinals 1, 2 and 5, plus a delete flag, give five columns: xid has ordinal 6 at index
	 * 3 and the flag ordinal 7 at index 4. columns must be non-empty, since element 0 seeds maxOrd
	 * and supplies catalog, schema and table.
	 */
	public BufferedResultSet(ColumnMetadata[] columns, ColumnMetadata[] baseTableColumns, ConnectionSession st, ColumnAlterSpec resultSet, TypedQueryBase changeLogParser)
	{
		for (ColumnMetadata c : baseTableColumns)
		{
			if (c.isDeleteFlag())
			{
				hasSyncColumn = true;
				break;
			}
		}
		ColumnInfo5[] newCols = new ColumnInfo5[(hasSyncColumn) ? columns.length + 2 : columns.length + 1];
		int maxOrd = columns[0].getOrdinal();
		for (int i = 0; i < columns.length; i++)
		{

			newCols[i] = new ColumnInfo5(
					columns[i].getOrdinal(),
					columns[i].getCatalogName(),
					columns[i].getSchemaName(),
					columns[i].getTableName(),
					columns[i].getTableName(),
					columns[i].getColumnName(),
					columns[i].getColumnName(),
					columns[i].getPrecision(),
					columns[i].getScale(),
					columns[i].getDisplayWidth(),
					columns[i].getMaxLength(),
					columns[i].getColumnType(),
					false,
					false,
					false,
					true,
					false,
					false,
					false,
					columns[i].getFormat(),
					columns[i].getHint(),
					NameValueLists.namesOf(columns[i])
			);
			maxOrd = (columns[i].getOrdinal() > maxOrd) ? columns[i].getOrdinal() : maxOrd;
		}
		columnCount = columns.length;
		newCols[columnCount] = new ColumnInfo5(
				maxOrd + 1,
				columns[0].getCatalogName(),
				columns[0].getSchemaName(),
				columns[0].getTableName(),
				columns[0].getTableName(),
				"xid",
				"xid",
				Types.VARCHAR,
				0,
				10,
				0,
				0,
				false,
				false,
				false,
				true,
				false,
				false,
				false,
				"",
				null,
				null);
		if (hasSyncColumn)
		{
			syncIndex = columns.length + 1;
			newCols[syncIndex] = new ColumnInfo5(
					maxOrd + 2,
					columns[0].getCatalogName(),
					columns[0].getSchemaName(),
					columns[0].getTableName(),
					columns[0].getTableName(),
					"_cdatasync_deleted",
					"_cdatasync_deleted",
					Types.BOOLEAN,
					0,
					5,
					0,
					0,
					false,
					false,
					false,
					true,
					false,
					false,
					false,
					"",
					null,
					null);

		}
		this.columns = newCols;
		this.statement = st;
		source = resultSet;
		this.rowSet = changeLogParser;
		this.rowSet.columns = newCols;
	}

	/**
	 * Starts reading afresh after the statement moved on to its next result: the pending rows of
	 * the previous one are dropped and the xid and data columns are looked up again.
	 */
	public void initialize()
	{
		pendingRows.clear();
		currentRow = null;
		rowCount = 0;
		xidIndex = -1;
		dataIndex = -1;
	}

	@Override
	public boolean isScrollable() throws Exception
	{
		return false;
	}

	@Override
	public boolean next() throws Exception
	{
		if (source == null)
		{
			return false;
		}
		ColumnValue result = new ColumnValue();
		// A new source row is read only when no parsed rows are waiting. A batch that parses to no
		// rows moves straight on to the next source row through the recursive call.
		if ((pendingRows == null || pendingRows.isEmpty()) && source.next())
		{
			// Column positions are looked up on the first row of a result; initialize resets them
			// to -1.
			if (xidIndex < 0 || dataIndex < 0)
			{
				ColumnFilter fields = new ColumnFilter(source.getColumns());
				xidIndex = fields.indexOf("xid", null);
				dataIndex = fields.indexOf("data", null);
			}
			String xml = (String) source.getValue(dataIndex);
			pendingRows = rowSet.buildQuery(xml);
			if (pendingRows.isEmpty())
			{
				return next();
			}
		}
		if (pendingRows == null || pendingRows.isEmpty())
		{
			return false;
		}
		result = pendingRows.poll();
		// The xid is taken from the source row that is still current, which is the one this queued
		// row was parsed from.
		result.values[columnCount] = source.getValue(xidIndex);
		if (hasSyncColumn)
		{
			result.values[syncIndex] = result.kind == 2;
		}
		// Without a sync column only kinds 0, 1 and 4 are returned, and kind 3 is skipped in every
		// case. Skipped rows go on to the next row.
		if (!hasSyncColumn && result.kind != 0 && result.kind != 1 && result.kind != 4)
		{
			return next();
		}
		if (result.kind == 3)
		{
			return next();
		}
		// Kind 4 rows add to rowCount only when rowSet is a ChangeLogParser; every other returned
		// kind adds one.
		if (result.kind != 4 || rowSet instanceof ChangeLogParser)
		{
			rowCount++;
		}
		currentRow = result;
		return true;
	}

	@Override
	public boolean move(int row) throws Exception
	{
		return false;
	}

	@Override
	public void close() throws Exception
	{
		// Each close is wrapped on its own, so a failure closing the source still lets the
		// statement close. Both errors are dropped.
		if (source != null)
		{
			try
			{
				source.close();
			}
			catch (Exception e)
			{
			}
		}
		if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (Exception g)
			{
			}
		}

	}

	@Override
	public ColumnMetadata[] getColumns() throws Exception
	{
		return columns;
	}

	@Override
	public Object getValue(int col) throws Exception
	{
		return getValueAt(col, columns[col].getPrecision());
	}

	@Override
	public Object getValueAt(int col, int type) throws Exception
	{
		Object result = currentRow.values[col];
		if (result == null || result == null)
		{
			return null;
		}
		// Null stays null for every type. Type codes not listed return the stored object
		// unchanged.
		switch (type)
		{
			case Types.BIGINT:
				return converter.asLong(result, (long) 0);
			case Types.VARCHAR:
			case Types.CHAR:
				return converter.asString(result, (String) null);
			case Types.DECIMAL:
			case Types.NUMERIC:
				// Text for DECIMAL or NUMERIC is trimmed of non-numeric ends first, so "$12.50"
				// reaches asDecimal as "12.50".
				if (result instanceof String)
				{
					result = stripNumericEnds((String) result);
				}
				return converter.asDecimal(result, (BigDecimal) null);
			case Types.INTEGER:
				return converter.asInt(result, 0);
			case Types.SMALLINT:
				return (short) converter.asInt(result, 0);
			case Types.FLOAT:
				return converter.asFloat(result, (float) 0);
			case Types.DOUBLE:
				return converter.asDouble(result, (double) 0);
			case Types.BOOLEAN:
				return converter.asBoolean(result, false);
			case Types.TIME:
				return converter.asTime(result, null);
			case Types.TIMESTAMP:
			case Types.DATE:
				return converter.asDateTime(result, (DateValue) null);
		}
		return result;
	}

	@Override
	public int getColumnCount()
	{
		if (columns != null)
		{
			return columns.length;
		}
		return 0;
	}

	@Override
	public int getRowCount() throws Exception
	{
		return rowCount;
	}

	@Override
	public void setListener(Consumer l)
	{
	}

	/**
	 * Trims characters from both ends until a digit, comma, period, plus or minus is found,
	 * leaving inner characters alone. Example: "$1,234.50 USD" scans past "$" to start 1 and back
	 * past " USD" to end 8, giving "1,234.50".
	 */
	public static String stripNumericEnds(String number)
	{
		boolean cont = true;
		int start = 0;
		int end = number.length() - 1;
		while (cont && start < number.length())
		{
			switch (number.charAt(start))
			{
				case ',':
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case '.':
				case '+':
				case '-':
					cont = false;
					break;
				default:
					start++;
			}
		}
		int newStart = start;

		cont = true;
		// The backward scan stops at index 1, so the first character is never tested from this
		// side.
		while (cont && end > 0)
		{
			switch (number.charAt(end))
			{
				case ',':
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case '.':
				case '+':
				case '-':
					cont = false;
					break;
				default:
					end--;
			}
		}
		// The maximum keeps the range from inverting when nothing numeric is found. For "abc",
		// start is 3 and end 0, so the result is ""; an empty input also gives "".
		int newEnd = Math.max(end + 1, newStart);

		return number.substring(newStart, newEnd);
	}

}
