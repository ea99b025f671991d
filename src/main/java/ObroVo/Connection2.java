/*
 * Provides JDBC-style connection behaviour on top of a CoreConnection. Catalog, schema, ping and
 * transaction calls are forwarded to it, and its failures are turned into SQLExceptions through
 * SqlExceptions. Statements and metadata come from the factory that subclasses return from
 * createClassFactory, once checkCursorOptions has accepted the cursor settings. Commit, rollback,
 * auto-commit and isolation reach the data connection only when its SupportTransaction option is
 * set. With the TransactionAsBatch setting on, turning auto-commit off opens a shared batch
 * statement; commit or a return to auto-commit executes it, and rollback or close discards it.
 * Closing hands the data connection back to the PoolManager.
 */
package ObroVo;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

public abstract class Connection2 {

    /**
     * Non-null only while a TransactionAsBatch transaction is open: setAutoCommit(false) creates
     * it, and discardBatch resets it to null after commit, rollback, auto-commit on, or close.
     */
    private BatchStatement batchStatement;

    public CoreConnection dataConnection;
    private String url;
    /**
     * Monitor for closeInternal, so that close and an abort running on an executor thread do not
     * release the data connection at the same time.
     */
    private Object lock = new Object();
    private Properties clientInfo = new Properties();
    /**
     * Starts as TRANSACTION_NONE and changes only through setTransactionIsolation when
     * transactions are supported. It is reported back as stored, not read from the data
     * connection.
     */
    private int transactionIsolation = Connection.TRANSACTION_NONE;

    public RuntimeException error;

    /**
     * The data connection may be null: isClosed, isValid and getSchema check for that, while the
     * transaction and catalog methods assume it is set.
     */
    public Connection2(CoreConnection dataConnection)
    {
        this.dataConnection = dataConnection;
    }

    public void clearWarnings() throws SQLException {
    }

    public void close() throws SQLException {
        closeInternal();
    }

    public void setDriver(Driver drv, Properties props) {
    }

    /**
     * Any pending batch runs first, so the batched statements reach the data connection before it
     * commits. Without transaction support, only the batch is executed.
     */
    public void commit() throws SQLException {
        if (batchStatement != null) {
            executePendingBatch();
        }
        if (this.dataConnection.getBool(ProviderOption.SupportTransaction, false)) {
            try {
                this.dataConnection.commit();
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
        }
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    public Blob createBlob() throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    public abstract JdbcObjectFactory createClassFactory();

    public Clob createClob() throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    public NClob createNClob() throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    public SQLXML createSQLXML() throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    /**
     * Uses forward-only, read-only and close-cursors-at-commit, the only holdability that
     * checkCursorOptions accepts.
     */
    public Statement createStatement() throws SQLException {

        return this.createStatement(
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    /**
     * Rejected options throw before the factory is asked, so no statement is created for them.
     */
    public Statement createStatement(int resultType, int resultConcur, int resultHoldability) throws SQLException {

        // Validate the cursor options.
        //
        this.checkCursorOptions(resultType, resultConcur, resultHoldability);

        // Create the statement.
        //
        return this.createClassFactory().createStatement(this, resultType, resultConcur, resultHoldability);
    }

    public Statement createStatement(int resultType, int resultConcur) throws SQLException {

        return this.createStatement(resultType, resultConcur, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    /**
     * Without transaction support every statement counts as committed at once, so true is
     * reported.
     */
    public boolean getAutoCommit() throws SQLException {
        if (this.dataConnection.getBool(ProviderOption.SupportTransaction, false)) {
            try {
                return this.dataConnection.getAutoCommit();
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
        } else {
            return true;
        }
    }

    public String getCatalog() throws SQLException {
        return this.dataConnection.getCatalog();
    }

    /**
     * Returns the stored Properties object itself, so changes the caller makes to it are seen by
     * later getClientInfo(name) lookups.
     */
    public Properties getClientInfo() throws SQLException {
        return this.clientInfo;
    }

    public String getClientInfo(String name) throws SQLException {
        // The name goes through StringUtils.normalize, as setClientInfo(name, value) does for the
        // keys it stores. Keys set through setClientInfo(Properties) are stored as given.
        return this.clientInfo.getProperty(StringUtils.normalize(name));
    }

    /**
     * Fixed to the single holdability that checkCursorOptions permits; setHoldability does not
     * change it.
     */
    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        // Each call asks the factory for a new metadata object.
        return this.createClassFactory().createDatabaseMetaData(this);
    }

    public int getTransactionIsolation() throws SQLException {
        return this.transactionIsolation;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw SqlExceptions.newSqlException("getTypeMap() is not supported.");
    }

    public String getURL() {
        return this.url;
    }

    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    /**
     * A connection without a data connection counts as closed; otherwise the state comes from the
     * data connection's isConnected.
     */
    public boolean isClosed() throws SQLException {
        if (this.dataConnection != null) {
            return !this.dataConnection.isConnected();
        } else {
            return true;
        }
    }

    public boolean isReadOnly() throws SQLException {
        return true;
    }

    /**
     * The timeout is not used. The connection is valid when it is connected and a ping returns
     * without throwing; any exception from ping yields false instead of propagating.
     */
    public boolean isValid(int timeout) throws SQLException {

        // If the connection is already closed, then return false.
        //
        if (this.dataConnection == null || !this.dataConnection.isConnected()) {
            return false;
        }

        // Try to reach the server to see if it can be connected.
        //
        try {
            this.dataConnection.ping();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Throws instead of answering false for an interface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    public String nativeSQL(String sql) throws SQLException {
        // SQL is returned unchanged, with no escape translation.
        return sql;
    }

    /**
     * Follows the same order as createStatement: cursor options are checked before the factory
     * builds the callable statement.
     */
    public CallableStatement prepareCall(String sql, int resultType, int resultConcur, int resultHoldability) throws SQLException {

        // Validate the cursor options.
        //
        this.checkCursorOptions(resultType, resultConcur, resultHoldability);

        return this.createClassFactory().createCallableStatement(sql, this, resultType, resultConcur, resultHoldability);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return this.prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public CallableStatement prepareCall(String sql, int resultType, int resultConcur) throws SQLException {
        return this.prepareCall(sql, resultType, resultConcur, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int resultType, int resultConcur) throws SQLException {
        return this.prepareStatement(sql, resultType, resultConcur, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        // The column names are ignored.
        return this.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    /**
     * This form always requests no generated keys.
     */
    public PreparedStatement prepareStatement(String sql, int resultType, int resultConcur, int resultHoldability) throws SQLException {
        // Validate the cursor options.
        //
        this.checkCursorOptions(resultType, resultConcur, resultHoldability);

        return this.createClassFactory().createPreparedStatement(sql, this, Statement.NO_GENERATED_KEYS, resultType, resultConcur, resultHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int keyType, int resultType, int resultConcur, int resultHoldability) throws SQLException {
        // Validate the cursor options.
        //
        this.checkCursorOptions(resultType, resultConcur, resultHoldability);

        return this.createClassFactory().createPreparedStatement(sql, this, keyType, resultType, resultConcur, resultHoldability);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return this.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int keyType) throws SQLException {
        return this.prepareStatement(sql, keyType, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        // The column indexes are ignored.
        return this.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        // This is a no-op
    }

    /**
     * The pending batch is discarded, not executed, so statements queued since auto-commit was
     * turned off never reach the data connection.
     */
    public void rollback() throws SQLException {

        if (batchStatement != null) {
            discardBatch();
        }
        if (this.dataConnection.getBool(ProviderOption.SupportTransaction, false)) {
            try {
                this.dataConnection.rollback();
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
        }
    }

    /**
     * The savepoint argument is ignored and the whole transaction is rolled back.
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        this.rollback();
    }

    /**
     * The batch is flushed or opened before the data connection's own auto-commit is switched.
     * Example: with TransactionAsBatch on, setAutoCommit(false) creates the batch statement, and a
     * later setAutoCommit(true) executes and discards it. A second setAutoCommit(false) while a
     * batch is open keeps the existing one.
     */
    public void setAutoCommit(boolean autocommit) throws SQLException {

        if (this.dataConnection.getBoolean("TransactionAsBatch", false)) {
            if (autocommit) {
                if (batchStatement != null) {
                    this.executePendingBatch();
                }
            } else {
                if (batchStatement == null) {
                    // The cast requires the factory's createStatement to return a BatchStatement;
                    // any other type makes this throw ClassCastException.
                    batchStatement = (BatchStatement) this.createStatement();
                }
            }
        }

        if (this.dataConnection.getBool(ProviderOption.SupportTransaction, false)) {
            try {
                this.dataConnection.setAutoCommit(autocommit);
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
        }
    }

    /**
     * Unlike the transaction methods, this is forwarded whether or not SupportTransaction is set.
     */
    public void setCatalog(String catalog) throws SQLException {

        // Tell the dataConnection to change the current catalog.
        //
        try {
            this.dataConnection.setCatalog(catalog);
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // Replaces the whole set; its keys are not normalized.
        this.clientInfo = properties;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The normalized name is used both for the OEMKey test and as the stored key.
        String field = StringUtils.normalize(name);

        if (StringUtils.textEquals(field, "OEMKey"))
        {
            // An OEMKey value is also written to configuration field 1 of the current trace sink
            // when one is registered, and it is still stored in clientInfo below.
            TraceSink tc = TraceRegistry.getCurrent();
            if(tc != null){
                tc.setConfigField(1, value);
            }
        }

        this.clientInfo.put(field, value);
    }

    public void setHoldability(int holdability) throws SQLException {
        // This is a no-op
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        // This is a no-op
    }

    public Savepoint setSavepoint() throws SQLException {
        throw SqlExceptions.newSqlException("This operation is not supported.");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw SqlExceptions.newSqlException("This operation is not supported.");
    }

    public void setTransactionIsolation(int level) throws SQLException {

        // Returns without storing the level when transactions are unsupported, so
        // getTransactionIsolation keeps reporting TRANSACTION_NONE.
        if (!this.dataConnection.getBool(ProviderOption.SupportTransaction, false)) {
            return;
        }

        // Only a set of transaction levels are supported.
        //
        this.transactionIsolation = level;

        try {
            int connectionLevel = -1;
            // Each JDBC constant maps to the data connection's own code. Any other value leaves
            // connectionLevel at -1, and that value is what gets sent.
            switch (this.transactionIsolation) {
                // Specifies that dirty reads, non-repeatable reads, and phantom reads are allowed.
                //
                case Connection.TRANSACTION_READ_UNCOMMITTED:
                    connectionLevel = 256;
                    break;
                // Specifies that dirty reads are prevented; non-repeatable reads and phantom reads can occur.
                //
                case Connection.TRANSACTION_READ_COMMITTED:
                    connectionLevel = 4096;
                    break;
                //  Specifies that dirty reads and non-repeatable reads are prevented; phantom reads can occur.
                //
                case Connection.TRANSACTION_REPEATABLE_READ:
                    connectionLevel = 65536;
                    break;
                // Specifies that dirty reads, non-repeatable reads, and phantom reads are prevented.
                //
                case Connection.TRANSACTION_SERIALIZABLE:
                    connectionLevel = 1048576;
                    break;
            }

            // Change the transaction level for the connection.
            //
            this.dataConnection.setTransactionIsolation(connectionLevel);
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        // This is a no-op
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    /**
     * Ignored unless the connection supports multiple schemas, in which case it is not supported.
     *
     * @param schema the name of the schema or null
     * @throws java.sql.SQLException if there is a database access error
     */
    public void setSchema(String schema) throws SQLException {
        // Returns silently when the data connection does not report multiple schemas. Otherwise it
        // throws the unchecked UnsupportedOperationException rather than an SQLException.
        if (!this.dataConnection.getBool(ProviderOption.SupportsMultipleSchemas, false))
            return;
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Retrieves the current schema name for this Connection object.
     *
     * @return the current schema name, or null when there is no data connection
     * @throws java.sql.SQLException if there is a database access error
     */
    public String getSchema() throws SQLException {
        if (this.dataConnection != null) {
            return this.dataConnection.getSchema();
        }
        return null;
    }

    /**
     * Closes this connection on the given executor; errors raised while closing are ignored.
     *
     * @param executor The Executor that is used to abort this connection
     * @throws java.sql.SQLException if the executor is null
     */
    public void abort(Executor executor) throws SQLException {

        // If the executor is null, then throw an exception.
        //
        if (null == executor) {
            throw SqlExceptions.newSqlException(Messages.format("Invalid '{0}' parameter value: {1}.", new Object[]{"executor", "null"}));
        }

        // Closing runs on the executor. This method returns once the task is handed over, and any
        // exception raised inside closeInternal is dropped.
        executor.execute(() -> {
            try {
                closeInternal();
            } catch (Exception ignore) {
            }
        });
    }

    /**
     * Not supported.
     *
     * @param executor     The Executor that would be used for the timeout
     * @param milliseconds the time in milliseconds to wait for the database operation to complete
     * @throws UnsupportedOperationException always
     */
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public int getNetworkTimeout() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public CoreConnection getDataConnection() {
        return dataConnection;
    }

    // Private helpers...

    private void checkCursorOptions(int resultType, int resultConcur, int resultHoldability) throws SQLException {
        // Scroll-insensitive cursors pass as well as forward-only ones. resultConcur is not
        // examined, so any concurrency passes.
        if (resultType != ResultSet.TYPE_FORWARD_ONLY &&
                resultType != ResultSet.TYPE_SCROLL_INSENSITIVE) {
            throw SqlExceptions.newSqlException("This driver only supports TYPE_FORWARD_ONLY cursors.");
        }

        if (resultHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw SqlExceptions.newSqlException("This driver only supports closing cursors at commit.");
        }
    }

    /**
     * Clears the pool that the given connection's data connection belongs to.
     *
     * @param connection the connection, may be null
     * @throws SQLException if clearing the pool fails
     */
    public static void clearPool(Connection2 connection) throws SQLException {
        try {
            // A null connection, or one without a data connection, leaves every pool untouched.
            // The pool is found by the data connection's pool key.
            if (connection != null && connection.getDataConnection() != null) {
                PoolManager.getInstance().clearPool(connection.getDataConnection().getPoolKey());
            }
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    /**
     * Clears all the data connection pools.
     *
     * @throws SQLException if clearing the pools fails
     */
    public static void clearAllPools() throws SQLException {
        try {
            PoolManager.getInstance().clearAllPools();
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    /**
     * Lets subclasses reach the open batch, or null when none is open.
     */
    protected BatchStatement getBatchStatement() {
        return this.batchStatement;
    }

    protected void executePendingBatch() throws SQLException {
        if (this.batchStatement != null) {
            try {
                // The finally clause discards the batch even when executeBatch throws, so a failed
                // batch is not run again on the next commit.
                batchStatement.executeBatch();
            } finally {
                discardBatch();
            }
        }
    }

    protected void discardBatch() throws SQLException {
        if (this.batchStatement != null) {
            try {
                // The nested finally blocks make close run if clearBatch throws, and reset the
                // field to null if close throws.
                batchStatement.clearBatch();
            } finally {
                try {
                    batchStatement.close();
                } finally {
                    batchStatement = null;
                }
            }
        }
    }

    private void closeInternal() throws SQLException {
        // Checked once without the lock and again inside it, so a caller that waited on the lock
        // does not repeat the work if the first caller's release left the connection closed.
        if (!isClosed()) {
            synchronized (lock) {
                if (!isClosed()) {
                    if (batchStatement != null) {
                        // The batch is discarded before the data connection is released. A release
                        // failure is rethrown carrying only its message.
                        discardBatch();
                    }
                    try {
                        PoolManager.getInstance().release(dataConnection);
                    } catch (Exception e) {
                        throw SqlExceptions.newSqlException(e.getMessage());
                    }
                }
            }
        }
    }
}
