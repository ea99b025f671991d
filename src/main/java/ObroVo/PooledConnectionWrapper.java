/*
 * Hands a pooled physical JDBC connection to a caller and reports its life to the owning
 * DynamicsCRMPooledConnection. Every Connection method forwards to the wrapped connection. When
 * that call throws, the exception goes to fireConnectionEvent with code 2, and the method returns
 * null, false or 0 instead of rethrowing; commit, setAutoCommit, prepareStatement and the
 * createStatement and prepareCall that take cursor options rethrow it after the event, so a failed
 * commit or a refused statement reaches the caller. close() only marks this handle closed and
 * fires code 1, which leaves the physical connection open for the pool's listener. Apart from
 * isClosed, no method reads the closed flag, so calls made after close still reach the physical
 * connection.
 */
package ObroVo;

import cdata.jdbc.dynamicscrm.DynamicsCRMPooledConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class PooledConnectionWrapper implements Connection{

    /**
     * Physical connection that every call is forwarded to; it may be null, which isClosed treats
     * as closed.
     */
    private Connection connection;
    /**
     * Owner that receives close and error notifications through fireConnectionEvent.
     */
    private DynamicsCRMPooledConnection pooledConnection;
    /**
     * Set only by close and never reset, so a closed wrapper does not report itself open again.
     */
    private boolean closed;

    public PooledConnectionWrapper(Connection connection, DynamicsCRMPooledConnection pooledConnection){
        this.connection = connection;
        this.pooledConnection = pooledConnection;

        this.closed = false;
    }

    /**
     * Fires code 1 with no exception on every call, so a second close fires a second event; the
     * physical connection is not closed here.
     */
    @Override
    public void close() throws SQLException {
        closed = true;
        this.pooledConnection.fireConnectionEvent(1, null);
    }

    /**
     * Short-circuits, so once this handle is closed or has no connection, the physical connection
     * is not asked. Unlike the other methods, an SQLException from the inner isClosed is not
     * caught and reaches the caller.
     */
    @Override
    public boolean isClosed() throws SQLException {
        return closed || connection == null || connection.isClosed();
    }

    /**
     * A failure is reported to the pool as code 2 with the exception, and the caller gets null
     * instead of an SQLException, so the result must be null-checked.
     */
    @Override
    public Statement createStatement() throws SQLException {
        try {
            return this.connection.createStatement();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * The SQL text is passed through unchanged; a failure, such as SQL that does not parse, is
     * reported with code 2 and then rethrown.
     */
    @Override
    public PreparedStatement prepareStatement(String s) throws SQLException {
        try {
            return this.connection.prepareStatement(s);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * A failure gives null after the code 2 event; the call text is passed through as given.
     */
    @Override
    public CallableStatement prepareCall(String s) throws SQLException {
        try {
            return this.connection.prepareCall(s);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * Returns null when the inner connection fails to translate, after reporting code 2 to the
     * pool.
     */
    @Override
    public String nativeSQL(String s) throws SQLException {
        try {
            return this.connection.nativeSQL(s);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * A failed change, such as a failed commit of the pending work when auto-commit is turned on,
     * is reported with code 2 and then rethrown.
     */
    @Override
    public void setAutoCommit(boolean b) throws SQLException {
        try {
            this.connection.setAutoCommit(b);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * Returns false on failure, which looks the same as auto-commit being off; only the code 2
     * event tells them apart.
     */
    @Override
    public boolean getAutoCommit() throws SQLException {
        try {
            return this.connection.getAutoCommit();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return false;
    }

    /**
     * A failed commit is reported to the pool through the code 2 event and then rethrown, so the
     * caller does not take it for committed.
     */
    @Override
    public void commit() throws SQLException {
        try {
            this.connection.commit();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * Unlike commit, a failed rollback is reported to the pool and then swallowed, so the caller
     * does not learn the transaction state.
     */
    @Override
    public void rollback() throws SQLException {
        try {
            this.connection.rollback();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * Null on failure, after the code 2 event.
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return this.connection.getMetaData();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * A failure is reported and not rethrown.
     */
    @Override
    public void setReadOnly(boolean b) throws SQLException {
        try {
            this.connection.setReadOnly(b);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * False on failure, so a failed call reads as a writable connection.
     */
    @Override
    public boolean isReadOnly() throws SQLException {
        try {
            return this.connection.isReadOnly();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return false;
    }

    /**
     * A failure is reported with code 2 and otherwise ignored.
     */
    @Override
    public void setCatalog(String s) throws SQLException {
        try {
            this.connection.setCatalog(s);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * Null on failure, which callers cannot tell apart from a connection with no catalog.
     */
    @Override
    public String getCatalog() throws SQLException {
        try {
            return this.connection.getCatalog();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * The level is passed through unchecked; the inner connection decides whether it is valid, and
     * a rejection is only reported to the pool.
     */
    @Override
    public void setTransactionIsolation(int i) throws SQLException {
        try {
            this.connection.setTransactionIsolation(i);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * Returns 0 on failure, which equals Connection.TRANSACTION_NONE, so a failed read looks like
     * a connection without transactions.
     */
    @Override
    public int getTransactionIsolation() throws SQLException {
        try {
            return this.connection.getTransactionIsolation();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return 0;
    }

    /**
     * Null on failure, the same value as having no warnings.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            return this.connection.getWarnings();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * A failure is reported and ignored.
     */
    @Override
    public void clearWarnings() throws SQLException {
        try {
            this.connection.clearWarnings();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * Result set type and concurrency are forwarded in order; a failure, such as a cursor type the
     * inner connection does not support, is rethrown after the code 2 event.
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return this.connection.createStatement(resultSetType,resultSetConcurrency);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * SQL, result set type and concurrency go through unchanged; a failure is rethrown after the
     * code 2 event.
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return this.connection.prepareStatement(sql,resultSetType,resultSetConcurrency);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * Uses the same forwarding and rethrow as the three-argument prepareStatement.
     */
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return this.connection.prepareCall(sql,resultSetType,resultSetConcurrency);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * Null on failure, so callers should not assume a map is always returned.
     */
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        try {
            return this.connection.getTypeMap();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * The map goes to the inner connection as given; failures are reported and dropped.
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        try {
            this.connection.setTypeMap(map);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * A failure is reported and not rethrown.
     */
    @Override
    public void setHoldability(int i) throws SQLException {
        try {
            this.connection.setHoldability(i);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * Returns 0 on failure, which matches neither ResultSet.HOLD_CURSORS_OVER_COMMIT nor
     * CLOSE_CURSORS_AT_COMMIT, so it marks a failed read.
     */
    @Override
    public int getHoldability() throws SQLException {
        try {
            return this.connection.getHoldability();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return 0;
    }

    /**
     * Null on failure; passing that null to rollback or releaseSavepoint goes straight to the
     * inner connection.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        try {
            return this.connection.setSavepoint();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * Named variant with the same null fallback.
     */
    @Override
    public Savepoint setSavepoint(String s) throws SQLException {
        try {
            return this.connection.setSavepoint(s);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * The savepoint is forwarded without checks, so it must come from the inner connection; a
     * failure is reported and swallowed.
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            this.connection.rollback(savepoint);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * A failure is reported and swallowed.
     */
    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            this.connection.releaseSavepoint(savepoint);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * Adds holdability as the third argument; a failure is rethrown after the code 2 event.
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return this.connection.createStatement(resultSetType,resultSetConcurrency,resultSetHoldability);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * All four arguments are forwarded in order; a failure is rethrown after the code 2 event.
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return this.connection.prepareStatement(sql,resultSetType,resultSetConcurrency,resultSetHoldability);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * All four arguments are forwarded in order; a failure is rethrown after the code 2 event.
     */
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return this.connection.prepareCall(sql,resultSetType,resultSetConcurrency,resultSetHoldability);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String s, int i) throws SQLException {
        try {
            return this.connection.prepareStatement(s,i);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * Column indexes for generated keys are passed as given; a failure is rethrown after the code 2
     * event.
     */
    @Override
    public PreparedStatement prepareStatement(String s, int[] ints) throws SQLException {
        try {
            return this.connection.prepareStatement(s,ints);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * Column names for generated keys are passed as given; a failure is rethrown after the code 2
     * event.
     */
    @Override
    public PreparedStatement prepareStatement(String s, String[] strings) throws SQLException {
        try {
            return this.connection.prepareStatement(s,strings);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
            throw e;
        }
    }

    /**
     * Each create method returns the inner connection's object, or null after reporting code 2.
     */
    @Override
    public Clob createClob() throws SQLException {
        try {
            return this.connection.createClob();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * Null on failure.
     */
    @Override
    public Blob createBlob() throws SQLException {
        try {
            return this.connection.createBlob();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * Null on failure.
     */
    @Override
    public NClob createNClob() throws SQLException {
        try {
            return this.connection.createNClob();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * Null on failure.
     */
    @Override
    public SQLXML createSQLXML() throws SQLException {
        try {
            return this.connection.createSQLXML();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * The timeout in seconds goes to the inner connection; a failure returns false, which also
     * reads as an invalid connection.
     */
    @Override
    public boolean isValid(int i) throws SQLException {
        try {
            return this.connection.isValid(i);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return false;
    }

    /**
     * SQLClientInfoException is declared, but every exception from the inner call is caught, so
     * none escapes from the delegate.
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            this.connection.setClientInfo(name,value);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * Works like the single-pair form: failures go only to the pool.
     */
    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        try {
            this.connection.setClientInfo(properties);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
    }

    /**
     * Null on failure, the same as an unset property.
     */
    @Override
    public String getClientInfo(String s) throws SQLException {
        try {
            return this.connection.getClientInfo(s);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * Null on failure, rather than an empty Properties.
     */
    @Override
    public Properties getClientInfo() throws SQLException {
        try {
            return this.connection.getClientInfo();
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * Null on failure.
     */
    @Override
    public Array createArrayOf(String s, Object[] objects) throws SQLException {
        try {
            return this.connection.createArrayOf(s,objects);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * Null on failure.
     */
    @Override
    public Struct createStruct(String s, Object[] objects) throws SQLException {
        try {
            return this.connection.createStruct(s,objects);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    @Override
    public void setSchema(String s) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getSchema() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setNetworkTimeout(Executor executor, int i) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Asks the inner connection, not this wrapper, so unwrapping to PooledConnectionWrapper
     * depends on the inner driver; null on failure.
     */
    @Override
    public <T> T unwrap(Class<T> tClass) throws SQLException {
        try {
            return this.connection.unwrap(tClass);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return null;
    }

    /**
     * Also answers only for the inner connection; false on failure.
     */
    @Override
    public boolean isWrapperFor(Class<?> aClass) throws SQLException {
        try {
            return this.connection.isWrapperFor(aClass);
        } catch(Exception e){
            this.pooledConnection.fireConnectionEvent(2, e);
        }
        return false;
    }
}
