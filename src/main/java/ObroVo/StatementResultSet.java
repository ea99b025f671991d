package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * The java.sql.ResultSet of a statement: reads the rows of a result of the engine (a
 * ColumnAlterSpec) and converts their values to the types that the getters ask for. Columns count
 * from 1 here and from 0 in the result. The result set is read-only; a result that can move back
 * (isScrollable) also allows the positioning methods, which start again before the first row and
 * read forward. initialize reads the columns again when the statement moved on to its next result.
 */
public class StatementResultSet implements ResultSet {
    private final ColumnAlterSpec result;
    private final Connection2 connection;
    private BatchStatement statement;
    private CrmBaseStatement source;
    private ColumnMetadata[] columns;
    private ResultSetMetaData metaData;
    private final ValueConverter converter = new ValueConverter();
    private int flags;
    private int row;
    private boolean afterLast;
    private boolean wasNull;
    private boolean closed;

    public StatementResultSet(ColumnAlterSpec result, Connection2 connection) throws SQLException {
        this.result = result;
        this.connection = connection;
        initialize();
    }

    /** Reads the columns of the current result and goes before its first row. */
    public void initialize() throws SQLException {
        try {
            this.columns = this.result.getColumns();
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
        if (this.columns == null) {
            this.columns = new ColumnMetadata[0];
        }
        this.metaData = null;
        this.row = 0;
        this.afterLast = false;
        this.wasNull = false;
    }

    public void setStatement(BatchStatement statement) {
        this.statement = statement;
        this.source = statement.getStatement();
    }

    /** Flags of the statement that made the result; 1: the statement was given in JDBC escape syntax. */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    // ---- moving ----

    @Override
    public boolean next() throws SQLException {
        checkOpen();
        if (this.afterLast) {
            return false;
        }
        try {
            // the statement's setMaxRows ends the result after that many rows
            if ((this.statement == null || this.statement.getMaxRows() <= 0 || this.row < this.statement.getMaxRows()) && this.result.next()) {
                this.row++;
                return true;
            }
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
        this.afterLast = true;
        return false;
    }

    @Override
    public void close() throws SQLException {
        if (this.closed) {
            return;
        }
        this.closed = true;
        try {
            this.result.close();
            if (this.source != null) {
                this.source.recordStats(this.row);
            }
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        return this.closed;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return this.row == 0 && !this.afterLast;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return this.afterLast && this.row > 0;
    }

    @Override
    public boolean isFirst() throws SQLException {
        checkOpen();
        return this.row == 1 && !this.afterLast;
    }

    @Override
    public boolean isLast() throws SQLException {
        throw unsupported("isLast");
    }

    @Override
    public void beforeFirst() throws SQLException {
        checkScrollable();
        try {
            this.result.move(-1);
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
        this.row = 0;
        this.afterLast = false;
    }

    @Override
    public void afterLast() throws SQLException {
        checkScrollable();
        while (next()) {
        }
    }

    @Override
    public boolean first() throws SQLException {
        return absolute(1);
    }

    @Override
    public boolean last() throws SQLException {
        checkScrollable();
        int count = 0;
        beforeFirst();
        while (next()) {
            count++;
        }
        return count > 0 && absolute(count);
    }

    @Override
    public int getRow() throws SQLException {
        checkOpen();
        return this.afterLast ? 0 : this.row;
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        checkScrollable();
        if (row < 0) {
            int count = 0;
            beforeFirst();
            while (next()) {
                count++;
            }
            row = count + 1 + row;
            if (row < 1) {
                beforeFirst();
                return false;
            }
        }
        beforeFirst();
        while (this.row < row) {
            if (!next()) {
                return false;
            }
        }
        return row > 0;
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        checkScrollable();
        int target = getRow() + rows;
        if (target < 1) {
            beforeFirst();
            return false;
        }
        return absolute(target);
    }

    @Override
    public boolean previous() throws SQLException {
        checkScrollable();
        int current = this.afterLast ? -1 : this.row;
        if (current == -1) {
            return last();
        }
        return relative(-1);
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        if (direction != ResultSet.FETCH_FORWARD) {
            checkScrollable();
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
    }

    @Override
    public int getFetchSize() throws SQLException {
        return 0;
    }

    @Override
    public int getType() throws SQLException {
        try {
            return this.result.isScrollable() ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    // ---- columns ----

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        if (this.metaData == null) {
            this.metaData = this.connection.createClassFactory().createResultSetMetaData(this.connection, this.columns, null);
        }
        return this.metaData;
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        for (int i = 0; i < this.columns.length; i++) {
            if (StringUtils.equalsIgnoreCase(columnLabel, this.columns[i].getRemarks())) {
                return i + 1;
            }
        }
        for (int i = 0; i < this.columns.length; i++) {
            if (StringUtils.equalsIgnoreCase(columnLabel, this.columns[i].getColumnName())) {
                return i + 1;
            }
        }
        throw SqlExceptions.newSqlException(Messages.format("Column '{0}' not found.", columnLabel));
    }

    @Override
    public boolean wasNull() throws SQLException {
        return this.wasNull;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
    }

    @Override
    public String getCursorName() throws SQLException {
        throw unsupported("getCursorName");
    }

    @Override
    public Statement getStatement() throws SQLException {
        return this.statement instanceof Statement ? (Statement) this.statement : null;
    }

    // ---- getters by index ----

    private Object value(int columnIndex) throws SQLException {
        checkOpen();
        if (columnIndex < 1 || columnIndex > this.columns.length) {
            throw SqlExceptions.newSqlException(Messages.format("Invalid column index: {0}. The index must be between 1 and {1}.", columnIndex, this.columns.length));
        }
        if (this.row == 0 || this.afterLast) {
            throw SqlExceptions.newSqlException(Messages.format("The cursor is not on a row."));
        }
        try {
            Object value = this.result.getValue(columnIndex - 1);
            this.wasNull = value == null;
            return value;
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    private int columnType(int columnIndex) {
        return this.columns[columnIndex - 1].getPrecision();
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        try {
            switch (columnType(columnIndex)) {
                case Types.DATE:
                    return value instanceof String ? value : ValueConverter.toSqlDate(value);
                case Types.TIME:
                    return value instanceof String ? value : ValueConverter.toTime(value);
                case Types.TIMESTAMP:
                    return value instanceof String ? value : ValueConverter.toTimestamp(value);
                default:
                    break;
            }
            if (value instanceof DateValue) {
                return ValueConverter.toTimestamp(value);
            }
            if (value instanceof TimeValue) {
                return ((TimeValue) value).toTime();
            }
            return value;
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        try {
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).toPlainString();
            }
            if (value instanceof byte[]) {
                return StringUtils.encodeBase64((byte[]) value);
            }
            if (value instanceof DateValue) {
                switch (columnType(columnIndex)) {
                    case Types.DATE:
                        return ValueConverter.toSqlDate(value).toString();
                    case Types.TIME:
                        return ValueConverter.toTime(value).toString();
                    default:
                        return ValueConverter.toTimestamp(value).toString();
                }
            }
            return this.converter.asString(value, null);
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        try {
            return this.converter.asBoolean(value(columnIndex), false);
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        return (byte) getLong(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        return (short) getLong(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        return (int) getLong(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        try {
            return this.converter.asLong(value(columnIndex), 0L);
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        return (float) getDouble(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        try {
            return this.converter.asDouble(value(columnIndex), 0d);
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        try {
            return this.converter.asDecimal(value(columnIndex), null);
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal value = getBigDecimal(columnIndex);
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        if (value instanceof InputStream) {
            try {
                return ((InputStream) value).readAllBytes();
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
        }
        return ValueConverter.toBytes(value);
    }

    private DateValue dateValue(int columnIndex) throws SQLException {
        try {
            return this.converter.asDateTime(value(columnIndex), null);
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        try {
            return ValueConverter.toSqlDate(dateValue(columnIndex));
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        try {
            return this.converter.asTime(value, null);
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        try {
            return ValueConverter.toTimestamp(dateValue(columnIndex));
        } catch (ConnectorException2 e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        Date date = getDate(columnIndex);
        return date == null || cal == null ? date : new Date(shift(date.getTime(), cal));
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        Time time = getTime(columnIndex);
        return time == null || cal == null ? time : new Time(shift(time.getTime(), cal));
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        Timestamp timestamp = getTimestamp(columnIndex);
        if (timestamp == null || cal == null) {
            return timestamp;
        }
        Timestamp shifted = new Timestamp(shift(timestamp.getTime(), cal));
        shifted.setNanos(timestamp.getNanos());
        return shifted;
    }

    // The same wall-clock time in the calendar's time zone instead of the default one.
    private static long shift(long millis, Calendar cal) {
        return millis + java.util.TimeZone.getDefault().getOffset(millis) - cal.getTimeZone().getOffset(millis);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        return value == null ? null : new ByteArrayInputStream(value.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        return value == null ? null : new ByteArrayInputStream(value.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        byte[] value = getBytes(columnIndex);
        return value == null ? null : new ByteArrayInputStream(value);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        return value == null ? null : new StringReader(value);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        byte[] value = getBytes(columnIndex);
        return value == null ? null : new ByteArrayBlob(value);
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        return value == null ? null : new CharArrayClob(value.toCharArray());
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw unsupported("getNClob");
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        try {
            return value == null ? null : new URL(value);
        } catch (Exception e) {
            throw SqlExceptions.newSqlException(ExceptionUtil.getMessage(e));
        }
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object value;
        if (type == String.class) {
            value = getString(columnIndex);
        } else if (type == Integer.class) {
            value = getInt(columnIndex);
        } else if (type == Long.class) {
            value = getLong(columnIndex);
        } else if (type == Short.class) {
            value = getShort(columnIndex);
        } else if (type == Byte.class) {
            value = getByte(columnIndex);
        } else if (type == Double.class) {
            value = getDouble(columnIndex);
        } else if (type == Float.class) {
            value = getFloat(columnIndex);
        } else if (type == Boolean.class) {
            value = getBoolean(columnIndex);
        } else if (type == BigDecimal.class) {
            value = getBigDecimal(columnIndex);
        } else if (type == byte[].class) {
            value = getBytes(columnIndex);
        } else if (type == Date.class) {
            value = getDate(columnIndex);
        } else if (type == Time.class) {
            value = getTime(columnIndex);
        } else if (type == Timestamp.class) {
            value = getTimestamp(columnIndex);
        } else {
            value = getObject(columnIndex);
        }
        if (this.wasNull) {
            return null;
        }
        if (!type.isInstance(value)) {
            throw SqlExceptions.newSqlException(Messages.format("The value of column {0} cannot be read as {1}.", columnIndex, type.getName()));
        }
        return type.cast(value);
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw unsupported("getRef");
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        throw unsupported("getArray");
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw unsupported("getRowId");
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw unsupported("getSQLXML");
    }

    // ---- getters by label ----

    @Override
    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    // ---- changes: the result set is read-only ----

    @Override
    public boolean rowUpdated() throws SQLException {
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return false;
    }

    @Override
    public void insertRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void deleteRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void refreshRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw readOnly();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw readOnly();
    }

    // ---- wrapper ----

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    // ---- helpers ----

    private void checkOpen() throws SQLException {
        if (this.closed) {
            throw SqlExceptions.newSqlException(Messages.format("The result set is closed."));
        }
    }

    private void checkScrollable() throws SQLException {
        checkOpen();
        if (getType() == ResultSet.TYPE_FORWARD_ONLY) {
            throw SqlExceptions.newSqlException(Messages.format("This result set is forward only."));
        }
    }

    private static SQLException readOnly() {
        return new SQLFeatureNotSupportedException(Messages.format("The result set is read-only."));
    }

    private static SQLFeatureNotSupportedException unsupported(String method) {
        return new SQLFeatureNotSupportedException(Messages.format("{0} is not supported.", method));
    }
}
