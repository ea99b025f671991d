package ObroVo;

import java.sql.Types;

/**
 * The base of the JDBC-style results of a connection: a cursor that moves by rows (next, previous,
 * seek to a row number, -1 being before the first row) and reads column values, converted to a
 * java.sql.Types code where one is asked for. When it wraps a page cursor (the delegate) it passes
 * the calls on to it; a subclass that holds its own rows answers them itself. It keeps the
 * converters of its columns, the warnings that reading produced and, once closed, closed.
 */
abstract class JdbcCursorBase
{
	protected ClientConfig config;
	protected ResultCursor delegate;
	protected ColumnMetadata[] columns;
	protected ColumnConverter[] converters;
	protected WarningList warnings = new WarningList();
	/** Leave values out of the messages of failed conversions. */
	protected boolean secureMessages;
	protected boolean closed;

	protected JdbcCursorBase(ClientConfig config, ResultCursor delegate)
	{
		this.config = config;
		this.delegate = delegate;
	}

	public abstract boolean next() throws Exception;

	public abstract int getColumnCount();

	public abstract int getRowCount() throws Exception;

	public void close() throws Exception
	{
		if (delegate != null)
			delegate.close();
		delegate = null;
		closed = true;
	}

	/**
	 * Moves to the row with the number (from 0); -1 goes back before the first row.
	 */
	public boolean seek(int rowNumber) throws Exception
	{
		return delegate != null && delegate.seek(rowNumber);
	}

	public boolean moveTo(int rowIndex) throws Exception
	{
		return seek(rowIndex);
	}

	public boolean previous() throws Exception
	{
		int row = getCurrentRow();
		return row > 0 && seek(row - 1);
	}

	public boolean nextRow() throws Exception
	{
		return next();
	}

	/**
	 * Reads the rows again from the start, so that changes of the data are seen.
	 */
	public void requery() throws Exception
	{
		if (delegate != null)
			delegate.move(-1);
	}

	public boolean isValidIndex(int rowNum) throws Exception
	{
		return rowNum >= 0 && rowNum < getRowCount();
	}

	/**
	 * The number (from 0) of the current row.
	 */
	public int getCurrentRow() throws Exception
	{
		return delegate == null ? -1 : delegate.getRowNumber();
	}

	public int getRowNumber() throws Exception
	{
		return getCurrentRow();
	}

	public boolean isForwardOnly() throws Exception
	{
		return delegate == null || !delegate.isScrollable();
	}

	public ColumnMetadata[] getColumns() throws Exception
	{
		if (columns != null)
			return columns;
		return delegate == null ? new ColumnMetadata[0] : delegate.getColumnMetadata();
	}

	public ColumnMetadata[] getColumnMetadata() throws Exception
	{
		return getColumns();
	}

	public Object getObject(int columnIndex) throws Exception
	{
		if (delegate == null)
			throw new ConnectorException2("ResultSet", "The result is closed.");
		return delegate.getValue(columnIndex);
	}

	public Object getValue(int columnIndex, int jdbcType) throws Exception
	{
		if (delegate == null)
			throw new ConnectorException2("ResultSet", "The result is closed.");
		return delegate.getValueAt(columnIndex, jdbcType);
	}

	public void addListener(Consumer listener)
	{
		if (delegate != null)
			delegate.setListener(listener);
	}

	/**
	 * The most rows the result gives (the MaxRows setting), -1 for all.
	 */
	public int getMaxRows() throws Exception
	{
		return config == null ? -1 : config.getInt("MaxRows", -1);
	}

	/**
	 * Hands the warnings of reading to the sink when it keeps warnings.
	 */
	public void handleWarning(WarningSink warn)
	{
		if (warn instanceof WarningList)
			((WarningList)warn).addAll(warnings);
	}

	/**
	 * A plain cursor keeps no batch of pages to go back to.
	 */
	public void setBatchCapacity(int capacity) throws Exception
	{
		throw new ConnectorException2("ResultSet", Messages.format("Feature is not supported."));
	}

	public int getBatchCapacity() throws Exception
	{
		return 0;
	}

	public boolean drainBuffer() throws Exception
	{
		return false;
	}

	/**
	 * True when a date or time value that cannot be converted reads as null, as the connection
	 * asks for invalid dates.
	 */
	protected boolean nullOnConversionError(int jdbcType)
	{
		if (config == null)
			return false;
		switch (jdbcType)
		{
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return config.getBool(ProviderOption.ReplicationReplaceInvalidDatesWithNull, false);
			default:
				return false;
		}
	}
}
