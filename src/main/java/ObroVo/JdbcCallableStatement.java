package ObroVo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The java.sql.CallableStatement of a connection: the SQL is a stored procedure call ("{call
 * name(?, ...)}" or "EXEC name ..."), given to the statement factory as such. A procedure
 * answers with a result, so its output parameters are the columns of the first row of that
 * result: by name, or by index in the order in which they were registered (a parameter that was
 * not registered reads the column of its own index). Parameters are set by index; setting them by
 * name is not supported.
 */
public class JdbcCallableStatement extends JdbcPreparedStatement implements CallableStatement {
    private final List<Integer> outParameters = new ArrayList<Integer>();
    private ResultSet outputs;

    public JdbcCallableStatement(String sql, Connection2 connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /** The command type of a stored procedure call for the statement factory. */
    @Override
    protected int getInitialFetchSize() {
        return 4;
    }

    @Override
    public boolean execute() throws SQLException {
        this.outputs = null;
        return super.execute();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        this.outputs = null;
        return super.executeQuery();
    }

    @Override
    public int executeUpdate() throws SQLException {
        this.outputs = null;
        return super.executeUpdate();
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        if (!this.outParameters.contains(parameterIndex)) {
            this.outParameters.add(parameterIndex);
        }
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        registerOutParameter(parameterIndex, sqlType);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        registerOutParameter(parameterIndex, sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        throw namedParameters();
    }

    @Override
    public boolean wasNull() throws SQLException {
        return outputs().wasNull();
    }

    @Override
    public String getString(int parameterIndex) throws SQLException {
        return outputs().getString(outputColumn(parameterIndex));
    }

    @Override
    public String getString(String parameterName) throws SQLException {
        return outputs().getString(parameterName);
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        return outputs().getBoolean(outputColumn(parameterIndex));
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        return outputs().getBoolean(parameterName);
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        return outputs().getByte(outputColumn(parameterIndex));
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        return outputs().getByte(parameterName);
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        return outputs().getShort(outputColumn(parameterIndex));
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        return outputs().getShort(parameterName);
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        return outputs().getInt(outputColumn(parameterIndex));
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        return outputs().getInt(parameterName);
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        return outputs().getLong(outputColumn(parameterIndex));
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        return outputs().getLong(parameterName);
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        return outputs().getFloat(outputColumn(parameterIndex));
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        return outputs().getFloat(parameterName);
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        return outputs().getDouble(outputColumn(parameterIndex));
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        return outputs().getDouble(parameterName);
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        return outputs().getBytes(outputColumn(parameterIndex));
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        return outputs().getBytes(parameterName);
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        return outputs().getDate(outputColumn(parameterIndex));
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        return outputs().getDate(parameterName);
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        return outputs().getTime(outputColumn(parameterIndex));
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        return outputs().getTime(parameterName);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return outputs().getTimestamp(outputColumn(parameterIndex));
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return outputs().getTimestamp(parameterName);
    }

    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        return outputs().getObject(outputColumn(parameterIndex));
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        return outputs().getObject(parameterName);
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return outputs().getBigDecimal(outputColumn(parameterIndex));
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return outputs().getBigDecimal(parameterName);
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        return outputs().getRef(outputColumn(parameterIndex));
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
        return outputs().getRef(parameterName);
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        return outputs().getBlob(outputColumn(parameterIndex));
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        return outputs().getBlob(parameterName);
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        return outputs().getClob(outputColumn(parameterIndex));
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        return outputs().getClob(parameterName);
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        return outputs().getArray(outputColumn(parameterIndex));
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
        return outputs().getArray(parameterName);
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        return outputs().getURL(outputColumn(parameterIndex));
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
        return outputs().getURL(parameterName);
    }

    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        return outputs().getRowId(outputColumn(parameterIndex));
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        return outputs().getRowId(parameterName);
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        return outputs().getNClob(outputColumn(parameterIndex));
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        return outputs().getNClob(parameterName);
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return outputs().getSQLXML(outputColumn(parameterIndex));
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return outputs().getSQLXML(parameterName);
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        return outputs().getNString(outputColumn(parameterIndex));
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        return outputs().getNString(parameterName);
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return outputs().getNCharacterStream(outputColumn(parameterIndex));
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return outputs().getNCharacterStream(parameterName);
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return outputs().getCharacterStream(outputColumn(parameterIndex));
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        return outputs().getCharacterStream(parameterName);
    }

    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        return outputs().getObject(outputColumn(parameterIndex), map);
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        return outputs().getObject(parameterName, map);
    }

    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return outputs().getDate(outputColumn(parameterIndex), cal);
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return outputs().getDate(parameterName, cal);
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return outputs().getTime(outputColumn(parameterIndex), cal);
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return outputs().getTime(parameterName, cal);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return outputs().getTimestamp(outputColumn(parameterIndex), cal);
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return outputs().getTimestamp(parameterName, cal);
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return outputs().getObject(outputColumn(parameterIndex), type);
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return outputs().getObject(parameterName, type);
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        return outputs().getBigDecimal(outputColumn(parameterIndex), scale);
    }

    @Override
    public void setURL(String parameterName, URL val) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setNString(String parameterName, String value) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        throw namedParameters();
    }

    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        throw namedParameters();
    }

    // The first row of the result of the call, read once after it ran.
    private ResultSet outputs() throws SQLException {
        if (this.outputs == null) {
            ResultSet result = getResultSet();
            if (result == null || !result.next()) {
                throw SqlExceptions.newSqlException(Messages.format("The procedure returned no output values."));
            }
            this.outputs = result;
        }
        return this.outputs;
    }

    private int outputColumn(int parameterIndex) {
        int position = this.outParameters.indexOf(parameterIndex);
        return position < 0 ? parameterIndex : position + 1;
    }

    private static SQLException namedParameters() {
        return new SQLFeatureNotSupportedException(Messages.format("Parameters can only be set by index."));
    }
}
