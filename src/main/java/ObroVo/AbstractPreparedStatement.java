/*
 * Implements JDBC prepared-statement behavior on top of a batching base statement. The constructor
 * prepares the query and gives the current statement a parameter list with one empty slot per
 * placeholder. Each setter converts its value, wraps it in a ValueFormatter2 and stores it at slot
 * index - 1, growing the list when needed. The execute methods first check the indices in
 * setParameterIndices against the slot count, then delegate to the base class and turn every
 * failure into an SQLException. addBatch queues the query with its filled list and starts a fresh
 * one. getMetaData tries, in order, an open result set, the prepared column list and a copy of the
 * query that can return no rows.
 */
package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

public abstract class AbstractPreparedStatement extends BatchStatement {
	/**
	 * Built on the first getParameterMetaData call and then returned unchanged by every later
	 * call.
	 */
	private ParameterMetaData parameterMetaData = null;
	/**
	 * Indices that closeCurrentResults checks against the parameter count before each execute;
	 * addBatch and clearParameters empty the set.
	 */
	private HashSet<Integer> setParameterIndices = new HashSet();
	/**
	 * True only when the session has a non-empty log file name and a log level of at least 5; it
	 * gates every call to logParameter.
	 */
	private boolean logParameterValues;
	private String sourceDatetimeFormat;
	/**
	 * When false, setParameterValue converts LocalDateTime values with
	 * DateFormatOptions.fromLocalDateTime before storing them.
	 */
	private boolean supportsLocalDateTime;

	public AbstractPreparedStatement(String query, Connection2 connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int batchSize) throws SQLException {
		super(connection, resultSetType, resultSetConcurrency, resultSetHoldability, batchSize);
		// Computed once here, so a later change to the session's log settings does not affect this
		// statement.
		logParameterValues = this.session.getLogFile().length() > 0 && this.session.getLogLevel() >= 5;
		// This must run before buildGeneratedKeys, which reads currentStatement's query and
		// parameter list.
		currentStatement = prepareStatement(query);
		sourceDatetimeFormat = this.session.getString(ProviderOption.SourceDatetimeStringFormat, (String) null);
		supportsLocalDateTime = this.session.getBool(ProviderOption.SupportLocalDateTime, false);
		// Prepares the statement and sizes its parameter list; for example, "WHERE a = ? AND b =
		// ?" leaves two null slots.
		buildGeneratedKeys();
	}

	/**
	 * Queues the current query and values, then resets the slots even when queuing fails, so the
	 * next row starts from empty parameters.
	 */
	public void addBatch() throws SQLException {
		try {
			super.addBatchEntry(currentStatement.getQuery(), currentStatement.getParameters());
		} finally {
			// Replaces the list rather than clearing it, so this method does not empty the list
			// object it just passed to addBatchEntry.
			currentStatement.parameters = new EmptyList();
			setParameterIndices.clear();
			if (currentStatement.getQuery() != null && currentStatement.getQuery().getStatement() != null) {
				ExpressionList<ParameterInfo> params = currentStatement.getQuery().getParameters();
				EmptyList values = currentStatement.getParameters();
				values.ensureCapacity(params.size());

				// Refills one null slot per parameter of the parsed query; for example, 3
				// parameters give [null, null, null].
				for (int index = 0; index < params.size(); ++index) {
					values.add((ValueFormatter2) null);
				}
			}

		}

	}

	@Override
	public void addBatch(String sql) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("The method addBatch(String sql) is not supported in PreparedStatement or CallableStatement."));
	}

	@Override
	public void clearParameters() throws SQLException {
		super.clearParameters();
		setParameterIndices.clear();
	}

	/**
	 * Validates the set indices and runs the statement; a ConnectorException2 keeps its conversion
	 * through toSqlException, and any other exception becomes an SQLException carrying only its
	 * message.
	 */
	public boolean execute() throws SQLException {
		String query = currentStatement.getQuery().getText();
		logDebug("Execute Prepared Statement: [" + query + "]");

		try {
			closeCurrentResults();
			return executeStatement();
		} catch (ConnectorException2 e) {
			throw SqlExceptions.toSqlException(e);
		} catch (Exception e) {
			throw SqlExceptions.newSqlException(ExceptionUtil.getMessage(e));
		}
	}

	public ResultSet executeQuery() throws SQLException {
		String query = currentStatement.getQuery().getText();
		logDebug("Execute Prepared Query: [" + query + "]");

		try {
			closeCurrentResults();
			return executeQueryInternal();
		} catch (ConnectorException2 e) {
			throw SqlExceptions.toSqlException(e);
		} catch (Exception e) {
			throw SqlExceptions.newSqlException(ExceptionUtil.getMessage(e));
		}
	}

	/**
	 * checkUpdateStatement runs before any execution, so a statement it rejects never reaches
	 * executeAndCountUpdates.
	 */
	public int executeUpdate() throws SQLException {
		String query = currentStatement.getQuery().getText();
		logDebug("Execute Prepared Update: [" + query + "]");

		try {
			closeCurrentResults();
			checkUpdateStatement();
			return executeAndCountUpdates(2);
		} catch (ConnectorException2 e) {
			throw SqlExceptions.toSqlException(e);
		} catch (Exception e) {
			throw SqlExceptions.newSqlException(ExceptionUtil.getMessage(e));
		}
	}

	/**
	 * Returns the first description it can build, trying an open result set, then the prepared
	 * column list, then the same query made to return no rows; it returns null when none applies.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		// A result set left open by an earlier execution already carries its metadata, so no extra
		// work is needed.
		ResultSet resultSet = getResultSet();
		if (resultSet != null) {
			return resultSet.getMetaData();
		}

		// Builds an empty cursor from the columns known at preparation and takes its metadata,
		// without contacting the data source for rows.
		if (currentStatement != null && currentStatement.getResultColumns() != null) {
			ColumnsAndIndexes columnsAndIndexes;
			try {
			columnsAndIndexes = currentStatement.getColumnsAndIndexes();
			} catch (Exception e) {
				throw SqlExceptions.toSqlException(e);
			}
			if (columnsAndIndexes != null) {
				try {
					CursorFactory cursorFactory = new CursorFactory(session, null);
					resultSet = createResultSetFor(cursorFactory.createStatement(columnsAndIndexes.getColumns(), null).execute());
				} catch (Exception e) {
					throw SqlExceptions.toSqlException(e);
				}

				if (resultSet != null) {
					return resultSet.getMetaData();
				}
			}
		}

		// This last path is taken only when the query has a WHERE clause; a query without one
		// returns null here.
		QueryExpression query = currentStatement.statement;
		if (query.getWhere() != null) {
			// The clone keeps the prepared statement's own WHERE clause unchanged.
			QueryExpression emptyQuery = (QueryExpression) query.clone();
			// An always-false condition (1 = 0) fetches only the shape of the result
			ComparisonCondition rowSource = new ComparisonCondition(new ParameterInfo(new BoundParameter(DataType.NUMBER, "1")), ComparisonOperator.EQUAL, new ParameterInfo(new BoundParameter(DataType.NUMBER, "0")));
			// For example, "WHERE a = ?" becomes "(a = ?) AND 1 = 0", which keeps the columns but
			// can match no row.
			emptyQuery.getStatement().setWhere(new LogicalFilter(emptyQuery.getWhere(), LogicalOperator.And, rowSource));

			CrmBaseStatement crmStmt = null;

			try {
				StatementCreator statementCreator = new StatementCreator();
				crmStmt = statementCreator.createDescriptorFor(session, emptyQuery);
				crmStmt.setMode(2);
				// Runs with a null parameter list, since no values have to be bound for a query
				// that returns no rows.
				resultSet = createResultSetFor(crmStmt.execute((EmptyList) null));
				return resultSet.getMetaData();
			} catch (Exception e) {
				throw SqlExceptions.toSqlException(e);
			} finally {
				// The metadata has already been taken, so the statement and result set are closed
				// even on the return path, and close failures are ignored.
				if (crmStmt != null) {
					try {
						crmStmt.close();
					} catch (Exception ignore) {
					}
				}

				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (Exception ignore) {
					}
				}

			}
		}

		return null;
	}

	/**
	 * Lazily builds parameter metadata from every table the query references and from the column
	 * filter of its main table; with no parsed statement both inputs stay null.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		if (parameterMetaData == null) {
			ColumnFilter columnFilter = null;
			ArrayList tables = null;
			if (currentStatement.getQuery() != null && currentStatement.getQuery().getStatement() != null) {
				JoinQueryExpression query = currentStatement.getQuery().getStatement();
				tables = new ArrayList();
				TableUtil.collectTables(query, tables);

				try {
					TableName currentTable = query.getTable();
					columnFilter = session.getColumnFilter(currentTable.getCatalog(), currentTable.getSchema(), currentTable.getName());
				} catch (Exception e) {
					throw SqlExceptions.toSqlException(e);
				}
			}

			parameterMetaData = connection.createClassFactory().createPreparedParameterMetaData(tables, columnFilter);
		}

		return parameterMetaData;
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Reports closed when there is no connection, no data connection, or the data connection
		// is no longer connected.
		CoreConnection dataConnection = connection == null ? null : connection.dataConnection;
		return dataConnection != null ? !dataConnection.isConnected() : true;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setArray(int index, Array array) throws SQLException {
		setParameter(index, array, Types.ARRAY);
	}

	public void setAsciiStream(int index, InputStream stream, int length) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("ASCII stream parameters are not currently supported"));
	}

	public void setAsciiStream(int index, InputStream stream) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setAsciiStream(int index, InputStream stream, long length) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setBigDecimal(int index, BigDecimal decimal) throws SQLException {
		setParameter(index, decimal, Types.DECIMAL);
	}

	/**
	 * A length of -1 marks a stream whose length is unknown.
	 */
	public void setBinaryStream(int index, InputStream stream) throws SQLException {
		this.setBinaryStream(index, stream, -1);
	}

	public void setBinaryStream(int index, InputStream stream, long length) throws SQLException {
		// The long length is cast to int, so lengths above Integer.MAX_VALUE wrap around.
		setBinaryStream(index, stream, (int) length);
	}

	public void setBinaryStream(int index, InputStream stream, int length) throws SQLException {
		// Streams keep this raw type, because setParameterValue passes stream types through
		// without mapSqlType.
		this.setParameterValue(index, stream, Types.LONGVARBINARY, length);
	}

	public void setBlob(int index, InputStream stream, long length) throws SQLException {
		this.setParameterValue(index, stream, Types.BLOB, (int) length);
	}

	public void setBlob(int index, Blob blob) throws SQLException {
		this.setParameter(index, blob, Types.BLOB);
	}

	public void setBlob(int index, InputStream stream) throws SQLException {
		this.setParameter(index, stream, Types.BLOB);
	}

	public void setBoolean(int index, boolean value) throws SQLException {
		this.setParameter(index, Boolean.valueOf(value), Types.BOOLEAN);
	}

	public void setByte(int index, byte value) throws SQLException {
		this.setParameter(index, Byte.valueOf(value), Types.TINYINT);
	}

	/**
	 * setParameterValue turns the array into a ByteArrayInputStream, so it is stored as a
	 * VARBINARY stream with length -1.
	 */
	public void setBytes(int index, byte[] bytes) throws SQLException {
		setParameter(index, bytes, Types.VARBINARY);
	}

	public void setCharacterStream(int index, Reader reader) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setCharacterStream(int index, Reader reader, int length) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Character stream parameters are not currently supported"));
	}

	public void setCharacterStream(int index, Reader reader, long length) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setClob(int index, Reader reader) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setClob(int index, Clob clob) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Clob type parameters are not currently supported"));
	}

	public void setClob(int index, Reader reader, long length) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	/**
	 * The calendar adjusts the date only when both the date and the calendar are non-null;
	 * otherwise the value passes through as given.
	 */
	public void setDate(int index, Date date, Calendar calendar) throws SQLException {
		if (calendar != null && date != null) {
			date = DateValue.adjustDate(date, calendar);
		}

		this.setDate(index, date);
	}

	public void setDate(int index, Date date) throws SQLException {
		// A null date is stored as a null value that still carries the DATE type.
		this.setParameter(index, date == null ? date : new DateValue(date), Types.DATE);
	}

	public void setDouble(int index, double value) throws SQLException {
		this.setParameter(index, Double.valueOf(value), Types.DOUBLE);
	}

	public void setFloat(int index, float value) throws SQLException {
		this.setParameter(index, Float.valueOf(value), Types.FLOAT);
	}

	public void setInt(int index, int value) throws SQLException {
		this.setParameter(index, Integer.valueOf(value), Types.INTEGER);
	}

	public void setLong(int index, long value) throws SQLException {
		this.setParameter(index, Long.valueOf(value), Types.BIGINT);
	}

	public void setNCharacterStream(int index, Reader reader) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setNCharacterStream(int index, Reader reader, long length) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setNClob(int index, NClob clob) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setNClob(int index, Reader reader) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setNClob(int index, Reader reader, long length) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setNString(int index, String value) throws SQLException {
		this.setString(index, value);
	}

	/**
	 * The type name is ignored; only the SQL type code is kept.
	 */
	public void setNull(int index, int sqlType, String typeName) throws SQLException {
		this.setNull(index, sqlType);
	}

	public void setNull(int index, int sqlType) throws SQLException {
		this.setParameter(index, (Object) null, sqlType);
	}

	/**
	 * Both the target type and the scale are ignored; the type is inferred from the value's class.
	 */
	public void setObject(int index, Object value, int targetSqlType, int scale) throws SQLException {
		this.setObject(index, value);
	}

	public void setObject(int index, Object value) throws SQLException {
		// Null maps to Types.NULL; any other value's class name is mapped to an SQL type code
		// through ColumnTypeMapper.
		this.setParameter(index, value, value == null ? Types.NULL : ColumnTypeMapper.toSqlType(ConnectionHelper.getTypeName(value.getClass())));
	}

	public void setObject(int index, Object value, int targetSqlType) throws SQLException {
		this.setObject(index, value);
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setRef(int index, Ref ref) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Ref type parameters are not currently supported."));
	}

	public void setRowId(int index, RowId rowId) throws SQLException {
		this.setParameter(index, rowId, Types.ROWID);
	}

	public void setShort(int index, short value) throws SQLException {
		this.setParameter(index, Short.valueOf(value), Types.SMALLINT);
	}

	public void setSQLXML(int index, SQLXML xml) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	public void setString(int index, String value) throws SQLException {
		setParameter(index, value, Types.VARCHAR);
	}

	/**
	 * Builds a time value in one of two forms, chosen by the base-class flag useRsBusyTime.
	 */
	public void setTime(int index, Time time) throws SQLException {
		if (time != null) {
			if (useRsBusyTime) {
				// The remainder is negative for times before the epoch; for example, -250 becomes
				// 1000 - 250 = 750 ms.
				int millis = (int) (time.getTime() % 1000L);
				if (millis < 0) {
					millis = 1000 + millis;
				}

				this.setParameter(index, TimeValue.of(time.getHours(), time.getMinutes(), time.getSeconds(), millis), Types.TIME);
			} else {
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(time);
				// Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, and
				// the date part is fixed at year, month and day 1.
				this.setParameter(index, new DateValue(1, 1, 1, calendar.get(11), calendar.get(12), calendar.get(13), calendar.get(14)), Types.TIME);
			}
		} else {
			this.setParameter(index, (Object) null, Types.TIME);
		}

	}

	public void setTime(int index, Time time, Calendar calendar) throws SQLException {
		if (time != null && calendar != null) {
			// The time goes through Timestamp so that adjustTimestamp can apply the calendar, and
			// is then turned back into a Time.
			time = new Time(DateValue.adjustTimestamp(new Timestamp(time.getTime()), calendar).getTime());
		}
		this.setTime(index, time);
	}

	public void setTimestamp(int index, Timestamp timestamp, Calendar calendar) throws SQLException {
		if (timestamp != null && calendar != null) {
			timestamp = DateValue.adjustTimestamp(timestamp, calendar);
		}

		this.setTimestamp(index, timestamp);
	}

	public void setTimestamp(int index, Timestamp timestamp) throws SQLException {
		this.setParameter(index, timestamp == null ? timestamp : new DateValue(timestamp), Types.TIMESTAMP);
	}

	public void setUnicodeStream(int index, InputStream stream, int length) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Unicode stream parameters are not currently supported"));
	}

	public void setURL(int index, URL url) throws SQLException {
		// The URL object is stored with the VARCHAR type, and ValueFormatter2 renders it.
		this.setParameter(index, url, Types.VARCHAR);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
	}

	/**
	 * Prepares the statement and adds one null slot for each placeholder parameter, so
	 * setParameterValue finds a slot at index - 1; every failure is rethrown as an SQLException.
	 */
	protected void buildGeneratedKeys() throws SQLException {
		String query = currentStatement.getQuery().getText();
		logDebug("Prepare: [" + query + "]");

		try {
			if (currentStatement == null) {
				throw Messages.create("ExecutionException", "Invalid query [{0}].", new Object[]{""});
			} else {
				try {
					currentStatement.prepare();
				} catch (Exception e) {
					throw SqlExceptions.toSqlException(e);
				}

				if (currentStatement.getQuery().getStatement() != null) {
					ExpressionList<ParameterInfo> parameters = currentStatement.getQuery().getParameters();
					EmptyList values = currentStatement.getParameters();
					values.ensureCapacity(parameters.size());

					for (ParameterInfo parameter : parameters) {
						if (parameter.isPlaceholder()) {
							values.add((ValueFormatter2) null);
						}
					}

				}
			}
		} catch (Exception e) {
			throw SqlExceptions.toSqlException(e);
		}
	}

	@Override
	protected void clearGeneratedRows() throws SQLException {
		// With a StatementHandler executor, the query is executed on it again and the handler is
		// enabled only when generatedRows is non-null, before the base class clears its rows.
		if (batchExecutor instanceof StatementHandler) {
			try {
				((StatementHandler) batchExecutor).execute(currentStatement.getQuery());
				((StatementHandler) batchExecutor).setEnabled(generatedRows != null);
			} catch (Exception e) {
				throw SqlExceptions.toSqlException(e);
			}
		}

		super.clearGeneratedRows();
	}

	@Override
	protected void resetBatch() throws SQLException {
		// Drops the current batch, then finishes the handler; the finally clause empties the queue
		// even when finish fails.
		currentBatch = null;

		try {
			if (batchExecutor instanceof StatementHandler) {
				((StatementHandler) batchExecutor).finish();
			}
		} catch (Exception e) {
			throw SqlExceptions.toSqlException(e);
		} finally {
			batchQueue.clear();
		}

		super.resetBatch();
	}

	/**
	 * Checks only that each recorded index lies from 1 up to the parameter count; for example,
	 * with 2 parameters an index of 3 throws.
	 */
	protected void closeCurrentResults() throws SQLException {
		int size = currentStatement.getParameters().size();

		for (Integer index : setParameterIndices) {
			if (index.intValue() <= 0 || index.intValue() > size) {
				throw SqlExceptions.newSqlException(Messages.format("Invalid parameter index: {0}. Index must be greater than 0 and no more than the number of parameters specified in the query.", index));
			}
		}

	}

	protected void setParameter(int index, Object value, int sqlType) {
		this.setParameterValue(index, value, sqlType, -1);
	}


	/**
	 * Normalizes the value, builds its ValueFormatter2 and stores it in slot index - 1.
	 */
	protected void setParameterValue(int index, Object value, int sqlType, int streamLength) {
		if (logParameterValues) {
			this.logParameter(Integer.valueOf(index), value, sqlType);
		}

		// Plain dates are wrapped first, so that the kind step below also applies to them.
		if (value instanceof java.util.Date) {
			value = new DateValue((java.util.Date) value);
		} else if (value instanceof byte[]) {
			value = new ByteArrayInputStream((byte[]) value);
		} else if (value instanceof LocalDateTime && !supportsLocalDateTime) {
			value = DateFormatOptions.fromLocalDateTime((LocalDateTime) value);
		}

		// The kind follows the declared SQL type; for any other type the DateValue keeps its
		// current kind.
		if (value instanceof DateValue) {
			if (Types.TIMESTAMP == sqlType) {
				((DateValue) value).setKind(DateValue.KIND_TIMESTAMP);
			} else if (Types.DATE == sqlType) {
				((DateValue) value).setKind(DateValue.KIND_DATE);
			} else if (Types.TIME == sqlType) {
				((DateValue) value).setKind(DateValue.KIND_TIME);
			}
		}

		ValueFormatter2 parameter;
		// Streams keep their unmapped type and length; other values get the pool's date formats
		// and a type narrowed by mapSqlType.
		if (value instanceof InputStream) {
			parameter = new ValueFormatter2(index + "", sqlType, 0, (InputStream) value, streamLength);
		} else {
			parameter = new ValueFormatter2(index + "", value);
			parameter.setDateFormats(connection.dataConnection.getConnectionPool());
			parameter.setSqlType(this.mapSqlType(sqlType));
		}

		EmptyList values = currentStatement.getParameters();

		// Grows the list as needed; for example, with size 2 and index 4, two nulls are added and
		// then slot 3 is set.
		while (values.size() < index) {
			values.add((ValueFormatter2) null);
		}

		values.set(index - 1, parameter);
	}

	/**
	 * Logs the type name, index and value text at the session's log level; a failed type-name
	 * lookup leaves "Unspecified".
	 */
	protected void logParameter(Object index, Object value, int sqlType) {
		if (logParameterValues) {
			int sessionId = session.getLogLevel();
			String valueString = value == null ? "NULL" : value.toString();
			String typeName = "Unspecified";
			try {
				typeName = SqlTypeNames.getTypeName(sqlType);
			} catch (Exception ignore) {
			}
			session.logEvent(sessionId, LogCategory.DEBUG, "Set Parameter: [Classname: {0} Name: {1} Value: {2}]", typeName, index, valueString);
		}

	}

	/**
	 * Narrows related types to one code each: CHAR, LONGVARCHAR, NCHAR, NVARCHAR and LONGNVARCHAR
	 * become VARCHAR; REAL becomes DOUBLE; NUMERIC becomes DECIMAL; LONGVARBINARY becomes
	 * VARBINARY; any other type is returned unchanged.
	 */
	private int mapSqlType(int sqlType) {
		if (sqlType == Types.CHAR || sqlType == Types.LONGVARCHAR || sqlType == Types.NCHAR || sqlType == Types.NVARCHAR || sqlType == Types.LONGNVARCHAR) {
			return Types.VARCHAR;
		} else if (sqlType == Types.REAL) {
			return Types.DOUBLE;
		} else if (sqlType == Types.NUMERIC) {
			return Types.DECIMAL;
		} else {
			return sqlType == Types.LONGVARBINARY ? Types.VARBINARY : sqlType;
		}
	}
}
