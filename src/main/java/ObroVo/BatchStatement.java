package ObroVo;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public abstract class BatchStatement {

    protected Connection2 connection;
    protected CoreConnection session;
    protected CrmBaseStatement currentStatement;
    protected ColumnAlterSpec currentResult;
    protected int updateCount = -1;
    protected ResultSet resultSet;
    protected BatchUpdateHandler batchExecutor;
    protected BatchQueue batchQueue;
    protected Batch currentBatch;
    protected int batchSize;
    protected List<ConnectionProperties2> generatedRows;
    protected boolean batchWarningsOnly;
    protected boolean useRsBusyTime;

    private LinkedList<ColumnAlterSpec> pendingResults;
    private Object batchLock = new Object();
    private int maxRows;
    private int queryTimeout;

    public BatchStatement(Connection2 connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int resultSetFetchDirection) throws SQLException {
        this.connection = connection;
        this.session = this.connection.dataConnection;
        this.maxRows = 0;
        this.queryTimeout = 0;
        this.batchWarningsOnly = false;
        this.useRsBusyTime = session.getBool(ProviderOption.UseRSBTime, false);
        this.generatedRows = new ArrayList<>();

        if (session.getBool(ProviderOption.SourceResolvesBatchSize, false)) {
            batchSize = 0;
        } else {
            batchSize = session.getInt("BatchSize", 0);
        }

        batchQueue = new BatchQueue(batchSize);

    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    protected void createBatchExecutor(JoinQueryExpression batchQuery) throws SQLException {
        try {
            batchExecutor = session.createBatchHandler(batchQuery);
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    /**
     * Adds the given Sql command to the current list of commands in this Statement object.
     *
     * @param sql - typically this is a static Sql INSERT or UPDATE statement
     * @exception SQLException - if a database access error occurs
     */
    public void addBatch(String sql) throws SQLException {
        addBatchEntry(QueryExpression.parse(sql), null);
    }

    /**
     * Cancels the current statement, if there is one, and closes its current result.
     *
     * @exception SQLException - if a databse access error occurs
     */
    public void cancel() throws SQLException {
        if (currentStatement != null) {
            try {
                currentStatement.cancel();
                closeCurrentResult();
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
        }
    }

    /**
     * Empties this Statement object's current list of Sql commands.
     *
     * @throws SQLException - if a database access error occurs
     */
    public void clearBatch() throws SQLException {
        currentBatch = null;
        try {
            if (batchExecutor != null)
                batchExecutor.flush();
            if (batchExecutor instanceof BatchUpdateHandlerImpl) {
                ((BatchUpdateHandlerImpl) batchExecutor).setFirstBatch(true);
            }
            batchQueue.clear();
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }

    }

    /**
     * Clears the warnings held by the connections of this statement.
     *
     * @throws SQLException - if a database access error occurs
     */
    public void clearWarnings() throws SQLException {
        if (this.session != null) {
            MetadataConnection iConn = session.getConnectionChain();
            while (iConn != null) {
                if (iConn instanceof PagedResultSource)
                    ((PagedResultSource) iConn).reset();
                try {
                    iConn = iConn.getDelegate();
                } catch (Exception e) {
                    throw new SQLException(e);
                }
            }
        }
    }

    /**
     * Releases this Statement object's resources immediately. The current results are closed together with the
     * current statement. Calling close on a Statement object that is already closed has no effect.
     *
     * @exception SQLException - if a database access error occurs
     */
    public void close() throws SQLException {
        closeCurrentResults();
        if (currentStatement != null) {
            try {
                currentStatement.close();
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
        }
        currentStatement = null;
    }

    /**
     * Executes the given statement; the column indexes are ignored.
     *
     * @param sql - an Sql statement
     * @param columnIndexes - not used
     * @return true if the first result is a ResultSet
     * @throws SQLException - if the statement cannot be executed
     */
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return execute(sql);
    }

    /**
     * Executes the given statement; the column names are ignored.
     *
     * @param sql - an Sql statement
     * @param columnNames - not used
     * @return true if the first result is a ResultSet
     * @throws SQLException - if the statement cannot be executed
     */
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return execute(sql);
    }

    /**
     * Executes the given statement.
     *
     * @param sql - an Sql statement
     * @return true if the first result is a ResultSet
     * @throws SQLException - if the statement cannot be executed
     */
    public boolean execute(String sql) throws SQLException {
        logDebug("Execute   statement: [" + sql + "]");

        try {
            resetStatement();

            currentStatement = prepareStatement(sql);

            return executeStatement();

        } catch (ConnectorException2 jdbc) {
            throw SqlExceptions.toSqlException(jdbc);
        } catch (Exception e) {
            throw SqlExceptions.newSqlException(ExceptionUtil.getMessage(e));
        }
    }

    /**
     * Executes the given statement; the auto generated keys flag is ignored.
     *
     * @param sql - an Sql statement
     * @param autoGeneratedKeys - not used
     * @return true if the first result is a ResultSet
     * @throws SQLException - if the statement cannot be executed
     */
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return execute(sql);
    }

    /**
     * Executes the batched commands in the order they were added and returns an array of update counts in the same
     * order. A command that failed gets the update count -3. If a command failed, a BatchUpdateException with the
     * update counts is thrown, unless batch errors are only reported as warnings.
     *
     * @return an array of update counts, one for each command in the batch
     * @throws SQLException - if a database access error occurs
     */
    public int[] executeBatch() throws SQLException {
        throwPendingError((CrmBaseStatement) null);
        clearGeneratedRows();

        int resultSize = 0;
        int k = 0;
        int batchSize = this.batchSize == 0 ? getFirstBatchSize() : this.batchSize;
        Batch lastBatch = batchQueue.batches.peekLast();
        if (lastBatch != null) {
            int lastBatchCount = lastBatch.getCount();
            resultSize = (batchQueue.batches.size() - 1) * batchSize + lastBatchCount;
        }

        int[] results = new int[resultSize];
        Exception batchError = null;

        try {
            boolean firstBatch = true;
            boolean isMetadata = false;
            isMetadata = generatedRows != null && batchExecutor instanceof StatementHandler;

            Batch batch;
            while ((batch = batchQueue.batches.poll()) != null) {
                BatchEntry batchEntry;
                while ((batchEntry = batch.entries.poll()) != null) {
                    ConnectionSession connectionSession = currentStatement != null ? currentStatement.preparedRequest : null;
                    if (batchEntry.parameters != null) {
                        batchExecutor.execute(connectionSession, batchEntry.query, batchEntry.parameters);
                    } else {
                        // execute batched query
                        batchExecutor.execute(connectionSession, batchEntry.query);
                    }
                }
                // get execution result
                int[] result;
                if (batchExecutor instanceof BatchUpdateHandlerImpl) {
                    ((BatchUpdateHandlerImpl) batchExecutor).setFirstBatch(firstBatch);
                }
                result = batchExecutor.getUpdateCounts();

                // save metadata rows temporarily
                if(isMetadata) {
                    List<ConnectionProperties2> messages = ((StatementHandler) batchExecutor).getMessages();
                    if(messages != null) {
                        generatedRows.addAll(messages);
                    }
                }

                // update total update count array
                System.arraycopy(result, 0, results, k, result.length);
                for (int j = 0; j < result.length; j++) {
                    Exception error = batchExecutor.getError(j);
                    if (error != null) {
                        batchError = error;
                        // Set the update count of the failed command to -3.
                        results[k + j] = Statement.EXECUTE_FAILED;
                    }
                }
                k += result.length;
                batchExecutor.flush();
                firstBatch = false;
            }
        } catch (ConnectorException2 jdbc) {
            throw SqlExceptions.toSqlException(jdbc);
        } catch (Exception e) {
            throw SqlExceptions.newSqlException(ExceptionUtil.getMessage(e));
        } finally {
            resetBatch();
        }

        if (batchError != null) {
            if (!batchWarningsOnly) {
                session.addMessage("Executing batch failed. Error: " + StringUtils.describe(batchError),
                        1);
                throw new BatchUpdateException(ExceptionUtil.getMessage(batchError), results);
            } else {
                session.addMessage("Executing batch failed. Warning:" + StringUtils.describe(batchError),
                        2);
            }
        }
        return results;
    }

    /**
     * Executes the given query and returns its <code>ResultSet</code>.
     * 
     * @param sql - the query to execute
     * @return the ResultSet of the query
     * @throws SQLException - if the statement is no query or cannot be executed
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        logDebug("Execute Query: [" + sql + "]");

        try {
            resetStatement();

            currentStatement = prepareStatement(sql);

            checkQueryStatement();

            return executeQueryInternal();

        } catch (ConnectorException2 jdbc) {
            throw SqlExceptions.toSqlException(jdbc);
        } catch (Exception e) {
            throw SqlExceptions.newSqlException(ExceptionUtil.getMessage(e));
        }
    }

    /*
     * Executes the given update Sql statement (update, insert or delete) and returns the number of
     * rows that have been affected in the database by the statement execution.
     * 
     * @param sql - the statement to execute
     * 
     * @param returnGeneratedKeys - is ignored.
     * 
     * @return - the number of rows that have been influenced by this statements execution.
     * 
     * @throws SQLException - if either a database access error occurs or the statement cannot be executed.
     */
    public int executeUpdate(String sql, int returnGeneratedKeys) throws SQLException {
        return runUpdate(sql, returnGeneratedKeys);
    }

    /**
     * Executes an INSERT/UPDATE/DELETE statement.
     * 
     * @param sql - the statement to execute
     * @return - the number of rows affected.
     * @throws SQLException
     */
    public int executeUpdate(String sql) throws SQLException {
        return runUpdate(sql, 2);
    }

    /**
     * Executes the given update statement; the column names are ignored.
     * 
     * @param sql - a query execute.
     * @param columnNames - not used
     * @return - the number of rows affected.
     * @throws SQLException
     */
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return executeUpdate(sql);
    }

    /**
     * Executes the given update statement; the column indexes are ignored.
     * 
     * @param sql - a query execute.
     * @param columnIndexes - not used
     * @return - the number of rows affected.
     * @throws SQLException
     */
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return executeUpdate(sql);
    }

    /**
     * Retrieves the <code>Connection</code> object that produced this
     * <code>Statement</code> object.
     * 
     * @return the connection that produced this statement
     */
    public Connection getConnection() throws SQLException {
        return (Connection) connection;
    }

    /**
     * Returns the fetch direction, which is always 0.
     * 
     * @return 0
     * @throws SQLException
     *             - if a database access error occurs
     */
    public int getFetchDirection() throws SQLException {
        return 0;
    }

    /**
     * Returns the fetch size, which is always 0.
     * 
     * @return 0
     * @throws SQLException
     *             if a database access error occurs
     */
    public int getFetchSize() throws SQLException {
        return 0;
    }

    /**
     * Returns a <code>ResultSet</code> object with the rows generated by the last executed statement or batch.
     * 
     * @return a ResultSet object that contains the generated rows; it is empty if there are none.
     * @exception SQLException
     *             if a database access error occurs
     */
    public ResultSet getGeneratedKeys() throws SQLException {

        ColumnAlterSpec cursor = null;

        try {
            cursor = buildGeneratedKeys();
            return connection.createClassFactory().createResultSet(cursor, connection);
        } catch (ConnectorException2 jdbc) {
            throw SqlExceptions.toSqlException(jdbc);
        } catch (Exception e) {
            throw SqlExceptions.newSqlException(ExceptionUtil.getMessage(e));
        }
    }

    /**
     * Gets the maximum column size, which is always 0 (no limit).
     * 
     * @return 0
     * @exception SQLException
     *                if a database access error occurs.
     */
    public int getMaxFieldSize() throws SQLException {
        return 0;
    }

    /**
     * Gets the maximum number of rows in result.
     * 
     * @return The number of rows in the Resultset which is usually 0.
     * @exception SQLException
     *                if a database access error occurs
     */
    public int getMaxRows() throws SQLException {
        return this.maxRows;
    }

    /**
     * Moves to this Statement object's next result and returns true if there is one.
     * 
     * @return true if there is a next result; false if there are no more results
     * @exception SQLException
     *                if a database access error occurs
     */
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(-1);
    }

    /**
     * Moves to this Statement object's next result and returns true if there is one. When there are no more results,
     * the current results are closed.
     * 
     * @param type - not used.
     * @return true if there is a next result; false if there are no more results.
     * @exception SQLException
     *                if a database access error occurs
     */
    public boolean getMoreResults(int type) throws SQLException {

        boolean next = false;

        if (currentResult instanceof RecordIterator) {
            try {
                next = ((RecordIterator) currentResult).nextResultSet();

                if (resultSet instanceof StatementResultSet) {
                    ((StatementResultSet) resultSet).initialize();
                } else if (resultSet instanceof BufferedResultSet) {
                    ((BufferedResultSet) resultSet).initialize();
                }
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
        }

        // pending result sets left over from an update
        if (pendingResults != null) {
            next = !pendingResults.isEmpty();
        }

        // close only if no more updateCounts | ResultSets
        if (!next) {
            closeCurrentResult();
            updateCount = -1;
            if (pendingResults != null) {
                this.pendingResults = null;
            }
            if (session != null) {
                try {
                session.releaseResults();
                } catch (Exception e) {
                    throw SqlExceptions.toSqlException(e);
                }
            }
        }

        return next;
    }

    /**
     * Returns the current query timeout in seconds.
     * 
     * @return the current query time out limit in seconds
     * @exception SQLException
     *                if a database access error occurs
     */
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    /**
     * getResultSet returns the current result as a ResultSet object. Pending result sets are returned first.
     * 
     * @return the current result as a ResultSet or null if the current result is not a ResultSet
     * @exception SQLException
     *                if a database access error occurs
     */
    public ResultSet getResultSet() throws SQLException {

        if (pendingResults != null) {
            if (!pendingResults.isEmpty()) {
                ResultSet rset = createResultSetFor(pendingResults.pollFirst());
                if (rset instanceof StatementResultSet) {
                    ((StatementResultSet) rset).setStatement(this);
                }
                return rset;
            } else {
                pendingResults = null;
            }
        }

        if (resultSet == null) {
            resultSet = createResultSetFor(currentResult);
            if (resultSet instanceof StatementResultSet) {
                ((StatementResultSet) resultSet).setStatement(this);
            }
        }

        return resultSet;
    }

    /**
     *This method always returns a result set concurrency type of ResultSet.CONCUR_READ_ONLY
     */
    public int getResultSetConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * Gets the result set holdability, which is always CLOSE_CURSORS_AT_COMMIT.
     * 
     * @return ResultSet.CLOSE_CURSORS_AT_COMMIT
     * @throws SQLException
     */
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * Gets the result set type, which is always TYPE_FORWARD_ONLY.
     * 
     * @return ResultSet.TYPE_FORWARD_ONLY
     * @throws SQLException
     */
    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    /**
     * The result can be the content of the current update count or the current result set instance. If there are no
     * more results or if the current result is a result set then this method returns -1.
     * 
     * @return the current result as an update count. If the current result is a ResultSet object then this method
     *         returns -1.
     * @exception SQLException
     *                if a database access error occurs.
     */
    public int getUpdateCount() throws SQLException {
        if (currentStatement != null && currentStatement.getQuery() != null
                && currentStatement.getQuery().getType() == StatementType.SELECT)
            return -1;

        if (currentResult != null) {
            try {
                int count = currentResult.getRowCount();
                return count != -2 ? count : -1;
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
        } else {
            return updateCount;
        }

    }

    /**
     * Gets the warnings reported on the connections of this statement, chained to the first one, or null if no
     * warnings have been reported.
     * 
     * @return the first SQLWarning or null if no warnings have been reported
     * @exception SQLException
     *                if a database access error occurs
     */
    public SQLWarning getWarnings() throws SQLException {
        SQLWarning firstWarning = null;
        if (this.session != null) {
            MetadataConnection iConn = session.getConnectionChain();
            while (iConn != null) {
                if (iConn instanceof PagedResultSource)
                    firstWarning = SqlExceptions.chainWarnings(firstWarning, ((PagedResultSource) iConn).getRecords());
                try {
                    iConn = iConn.getDelegate();
                } catch (Exception e) {
                    throw new SQLException(e);
                }
            }
        }
        return firstWarning;

    }

    /**
     * Determines whether the connection of this statement is closed.
     * 
     * @return true if there is no open connection; false otherwise.
     */
    public boolean isClosed() throws SQLException {
        final CoreConnection users;
        return (users = connection.dataConnection) == null || !users.isConnected();
    }

    /**
     * This method is not supported and therefore always returns false.
     * 
     * @return false
     */
    public boolean isPoolable() throws SQLException {
        return false;
    }

    /**
     * Not supported; always throws.
     * 
     * @exception SQLException
     *                - always, as this feature is not supported.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    /**
     * Not supported; does nothing.
     * 
     * @param name
     *            - not used
     */
    public void setCursorName(String name) throws SQLException {
        // Not supported
    }

    /**
     * Not supported; does nothing.
     * 
     * @param escape
     *            - not used
     */
    public void setEscapeProcessing(boolean escape) throws SQLException {
        // Not supported
    }

    /**
     * Not supported; does nothing.
     * 
     * @param direction
     *            - not used
     * @throws SQLException
     */
    public void setFetchDirection(int direction) throws SQLException {
        // Not supported
    }

    /**
     * Not supported; does nothing.
     * 
     * @param rows
     *            - not used
     * @throws SQLException
     */
    public void setFetchSize(int rows) throws SQLException {
        // Not supported
    }

    /**
     * Not supported; does nothing.
     * 
     * @param max
     *            - not used
     * @throws SQLException
     */
    public void setMaxFieldSize(int max) throws SQLException {
        // Not supported
    }

    /**
     * setMaxRows sets the limit for the maximum number of rows that any <code>ResultSet</code> object can contain.
     * 
     * @param max
     *            The maximum number of rows.
     * @exception SQLException
     *                if the value is negative.
     */
    public void setMaxRows(int max) throws SQLException {
        if (max < 0)
            throw SqlExceptions.newSqlException(Messages.format("Value out of range: The value must be greater than {0}.", new Object[]{"-1"}));
        this.maxRows = max;
    }

    /**
     * Not supported; always throws.
     * 
     * @param poolable
     *            - not used
     * @exception SQLException
     *                - always, as this feature is not supported.
     */
    public void setPoolable(boolean poolable) throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    /**
     * Sets the query timeout in seconds and passes it to the current statement.
     * 
     * @param seconds
     *            the query timeout in seconds.
     * @exception SQLException
     *                if a database access error occurs.
     */
    public void setQueryTimeout(int seconds) throws SQLException {
        queryTimeout = seconds;
        if (currentStatement != null)
            try {
            currentStatement.setQueryTimeout(queryTimeout);
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            }
    }

    /**
     * Not supported; always throws.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    /**
     * Returns the current result.
     * 
     * @return the current result.
     */
    ColumnAlterSpec getCurrentResult() throws SQLException {
        return currentResult;
    }

    protected int runUpdate(String sql, int returnGeneratedKeys) throws SQLException {
        logDebug("Execute Update: [" + sql + "]");

        try {
            resetStatement();

            currentStatement = prepareStatement(sql);

            checkUpdateStatement();

            return executeAndCountUpdates(returnGeneratedKeys);

        } catch (ConnectorException2 jdbc) {
            throw SqlExceptions.toSqlException(jdbc);
        } catch (Exception e) {
            throw SqlExceptions.newSqlException(ExceptionUtil.getMessage(e));
        }
    }

    protected void clearGeneratedRows() throws SQLException {
        if (generatedRows != null)
            generatedRows.clear();
    }

    protected void resetBatch() throws SQLException {
        clearBatch();
    }

    protected void checkQueryStatement() throws SQLException {

        boolean useImplicitExecute = !session.isQueryCheckDisabled() && !session.isLenientQueryMode() && !(currentStatement instanceof SingleRowProcessor);
        boolean checkStmt = useImplicitExecute;
        QueryExpression q = currentStatement.getQuery();

        if (checkStmt && q.getSelect() == null && q.getUnion() == null && q.getCall() == null && q.getLoadMemory() == null
                && currentStatement.getMode() != 4) {
            throw SqlExceptions.newSqlException(Messages.format("executeQuery only accepts the SELECT statement. Use executeUpdate instead."));
        }
    }

    protected void checkUpdateStatement() throws SQLException {

        StatementType type = currentStatement.getQuery().getType();

        // Stored Procedures and SELECT statements can not be executed with executeUpdate
        if (currentStatement.getQuery().isProcedureCall())
            throw SqlExceptions.newSqlException(Messages.format("The executeUpdate operation does not support stored procedures. Use execute instead."));

        if (type == StatementType.SELECT)
            throw SqlExceptions.newSqlException(Messages.format("The executeUpdate operation does not support SELECT statements. Use executeQuery instead."));

    }

    /**
     * Creates a driver specific CrmBaseStatement object
     * 
     * @param dbConnection
     * @param maxRows
     * @param query
     * @return - the driver specific CrmBaseStatement, or null if the connection has no statement factory
     * @throws Exception
     */
    protected CrmBaseStatement createStatement(CoreConnection dbConnection, int maxRows, String query)
            throws Exception {

        ColumnDescriptorFactory builder = session.getStatementFactory();
        if (builder != null) {
            return builder.createDescriptor(dbConnection, maxRows, query);
        } else {
            return null;
        }
    }

    protected void clearParameters() throws SQLException {
        if (currentStatement != null) {
            EmptyList parameters = currentStatement.getParameters();
            if (parameters != null) {
                for (int i = 0; i < parameters.size(); i++) {
                    ValueFormatter2 param = parameters.get(i);
                    if (param != null)
                        param = null;
                }
            }
        }
    }

    protected CrmBaseStatement prepareStatement(String query) throws SQLException {
        try {
            CrmBaseStatement stmt = createStatement(session, getInitialFetchSize(), query);
            stmt.setQueryTimeout(queryTimeout);
            return stmt;
        } catch (Exception e) {
            session.reportError(e, 0);
            throw SqlExceptions.toSqlException(e);
        }
    }

    /*
     * Row count passed to the statement factory; always 1.
     */
    protected int getInitialFetchSize() {
        return 1;
    }

    protected int executeAndCountUpdates(int returnGeneratedKeys) throws ConnectorException2 {

        throwPendingError(currentStatement);
        closeCurrentResults();

        if (currentStatement == null)
            throw Messages.create("ExecutionException", "Invalid query [{0}].", new Object[]{""});

        try {
            if (connection.getBatchStatement() != null && isDataModifying()) {
                connection.getBatchStatement().addBatchEntry(currentStatement.getQuery(), currentStatement.getParameters());
                return 0;
            }

            // Execute query.
            currentResult = currentStatement.execute(currentStatement.getParameters());
            // Check for generated keys.
            if (this.generatedRows == null) {
                generatedRows = new ArrayList<>();
            }
            if (session.getGeneratedKeyInfo() != null) {
                List<ConnectionProperties2> generatedRowsDescriptors = session.getGeneratedKeyInfo().getRows();
                if (generatedRowsDescriptors != null)
                    generatedRows.addAll(generatedRowsDescriptors);
            }

            int updateCount = currentResult == null ? 0 : currentResult.getRowCount();
            if (updateCount == -2)
                updateCount = 0;

            // walk through the following results: keep result sets as pending results, close the others
            if (currentResult instanceof RecordIterator) {
                RecordIterator rs = (RecordIterator) currentResult;
                while (rs.nextResultSet()) {
                    if (rs instanceof MultipleResultSet) {
                        ColumnAlterSpec cursor = ((MultipleResultSet) rs).getCurrentResultSet();
                        int tmpType = cursor.getRowCount();

                        if (tmpType < 0) {
                            if (this.pendingResults == null)
                                this.pendingResults = new LinkedList<>();

                            pendingResults.add(cursor);
                        } else
                            cursor.close();
                    }
                }
            }
            closeCurrentResult();

            this.updateCount = updateCount;
            currentStatement.recordStats(updateCount);
            return updateCount;
        } catch (Exception e) {
            if (e instanceof ConnectorException2)
                throw (ConnectorException2) e;
            throw new ConnectorException2("JDBCStatementImpl", ExceptionUtil.getMessage(e));
        }
    }

    protected boolean executeStatement() throws ConnectorException2 {
        throwPendingError(currentStatement);
        closeCurrentResults();

        if (currentStatement == null)
            throw Messages.create("ExecutionException", "Invalid query [{0}].", new Object[]{""});

        try {
            if (connection.getBatchStatement() != null && isDataModifying()) {
                connection.getBatchStatement().addBatchEntry(currentStatement.getQuery(), currentStatement.getParameters());
                return false;
            }

            // Execute query.
            currentResult = currentStatement.execute(currentStatement.getParameters());

            if (currentResult == null)
                return false;

            int updateCount = currentResult.getRowCount();
            if (updateCount == -2)
                return false;

            // an update count ends the current result, a result set stays open
            if (updateCount > -1 && !(currentResult instanceof RecordIterator)) {
                // We found an update so we are done with our current result.
                closeCurrentResult();
                this.updateCount = updateCount;
                currentStatement.recordStats(updateCount);
            }
            return updateCount <= -1;

        } catch (Exception e) {
            if (e instanceof ConnectorException2)
                throw (ConnectorException2) e;
            throw new ConnectorException2("JDBCStatementImpl", ExceptionUtil.getMessage(e));
        }
    }

    protected ResultSet executeQueryInternal() throws ConnectorException2 {
        throwPendingError(currentStatement);
        closeCurrentResults();

        if (currentStatement == null)
            throw Messages.create("ExecutionException", "Invalid query [{0}].", new Object[]{""});

        try {
            // Execute query.
            currentResult = currentStatement.execute(currentStatement.getParameters());

            resultSet = connection.createClassFactory().createResultSet(currentResult, connection);
            if (resultSet instanceof StatementResultSet) {
                ((StatementResultSet) resultSet).setStatement(this);
                if (currentStatement.isEscaped())
                    ((StatementResultSet) resultSet).setFlags(1);
            }
            return resultSet;

        } catch (Exception e) {
            if (e instanceof ConnectorException2)
                throw (ConnectorException2) e;
            throw new ConnectorException2("ExecutionException", ExceptionUtil.getMessage(e));
        }

    }

    protected void addBatchEntry(QueryExpression batchQuery, EmptyList values) throws SQLException {

        // Lazy init of batch executor
        if (batchExecutor == null)
            createBatchExecutor(batchQuery.getStatement());

        // Check exceptions
        throwPendingError((CrmBaseStatement) null);

        Batch currentBatch = getCurrentBatch();
        try {
            // a full batch is replaced by a new one
            while (!currentBatch.add(batchQuery, values)) {
                this.currentBatch = null;
                currentBatch = getCurrentBatch();
            }
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    /*
     * Logs a debug message description.
     */
    protected void logDebug(String msg) {

        if (session.getLogFile().length() > 0) {
            if (session.getLogLevel() >= 5)
                session.logEvent(5, LogCategory.STATEMENT, msg);
        }
    }

    protected ResultSet createResultSetFor(ColumnAlterSpec cursor) throws SQLException {
        try {
            if (cursor != null && cursor.getRowCount() == -1)
                return connection.createClassFactory().createResultSet(cursor, connection);
        } catch (Exception jdbc) {
            throw SqlExceptions.toSqlException(jdbc);
        }
        return null;
    }

    protected void throwPendingError(CrmBaseStatement stmt) {
        if (connection.error == null)
            return;

        if (stmt != null) {
            if ((stmt.getFlags() & 4) <= 0)
                return;
        }

        throw connection.error;
    }

    public void closeOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isCloseOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public CrmBaseStatement getStatement() {
        return currentStatement;
    }

    private ColumnAlterSpec buildGeneratedKeys() throws Exception {

        // do a quick check to see if there are generated keys for this storage
        GeneratedKeyInfo metadata = session.getGeneratedKeyInfo();
        if (metadata == null) {
            return new CursorFactory(session, null).setData(new ColumnMetadata[0], new Vector()).build();
        }

        // rows collected by the last execution, otherwise the ones known to the connection
        List<ConnectionProperties2> rows = (generatedRows == null || generatedRows.size() == 0) ? metadata.getRows() : generatedRows;
        List<ConnectionProperties2> returnGeneratedRows = new ArrayList();
        Hashtable<String, ColumnFilter> returnGeneratedColsMap = new Hashtable();
        QueryExpression2 qry = null;

        // try to find the generated key names
        if (!StringUtils.isNullOrEmpty(metadata.getKeyName())) {
            qry = new QueryExpression2(session.getResolver());
            TableName tbl = metadata.getTable();
            qry.setTable(tbl);

            ExpressionList cols = new ExpressionList();
            cols.add(new AllColumnsExpression());
            qry.setColumns(cols);

            SchemaSource source = currentStatement != null ? currentStatement
                    .getSchemaSource() : new SecurityContextAdapter(session);
            ColumnFilter fltAllCols = new ColumnFilter(
                    source.getTables(tbl.getCatalog(), tbl.getSchema(), tbl.getName()));

            // build expressions to only include the selected columns from the possible columns
            ExpressionList includeOnly = new ExpressionList();
            for (int i = 0; i < fltAllCols.size(); i++) {
                if (fltAllCols.isColumnVisible(i)) {
                    includeOnly.add(new ColumnReference(fltAllCols.getColumnName(i)));
                }
            }

            if (includeOnly.size() == 0)
                return new CursorFactory(session, null).setData(new ColumnMetadata[0], new Vector()).build();

            // replace current filter
            qry = new QueryExpression2(session.getResolver());
            qry.setColumns(includeOnly);
            qry.setTable(tbl);

            returnGeneratedColsMap.put(metadata.getKeyName().toLowerCase(), fltAllCols);

            if (generatedRows != null) {
                // copy the values of the selected columns into new rows with a column lookup

                if (qry.getColumns().size() > 0) {
                    HashMap<String, Integer> cnmap = new HashMap<>();

                    for (int i = 0; i < qry.getColumns().size(); i++)
                        cnmap.put(qry.getColumns().get(i).getName().toLowerCase(), i);

                    // copy all rows
                    for (ConnectionProperties2 row : rows) {
                        Vector vals = new Vector();
                        ConnectionProperties2 newRow = MetadataRowFactory.create();
                        newRow.setGenerated(true);

                        for (ColumnExpression ck : qry.getColumns())
                            vals.add(row.getProperty(ck.getName()));

                        newRow.setValues(vals);
                        newRow.setColumnIndexes(cnmap);

                        returnGeneratedRows.add(newRow);
                    }
                }
            }

        }

        try {
            SkipCursor cur = new SkipCursor(session, qry, returnGeneratedRows);
            cur.setTableColumns(returnGeneratedColsMap);
            return cur;

        } catch (Exception e) {
            session.logEvent(0, LogCategory.ERROR, ExceptionUtil.getMessage(e));
            return new CursorFactory(session, null).setData(new ColumnMetadata[0], new Vector()).build();
        }
    }

    private void closeCurrentResults() {
        if (currentResult != null) {
            try {
                currentResult.close();
            } catch (Exception ex) {
            }
            this.currentResult = null;
            this.updateCount = -1;
        }
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (Exception ex) {
            }
            this.resultSet = null;
        }
        if (pendingResults != null) {
            for (ColumnAlterSpec cursor : pendingResults) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
            this.pendingResults = null;

        }
    }

    private void closeCurrentResult() throws SQLException {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (Exception ex) {
            }
            this.resultSet = null;
        }
        if (currentResult != null) {
            try {
                currentResult.close();
            } catch (Exception e) {
                throw SqlExceptions.toSqlException(e);
            } finally {
                this.currentResult = null;
                this.updateCount = -1;
            }
        }
    }

    private void resetStatement() {
        if (currentStatement != null) {
            try {
                currentStatement.close();
            } catch (Exception e) {
            }
        }
        currentStatement = null;

        if (generatedRows != null)
            generatedRows.clear();
    }

    private int getFirstBatchSize() {
        if (batchQueue.batches != null && batchQueue.batches.size() > 0)
            return batchQueue.batches.getFirst().getCount();

        return 0;
    }

    private boolean isDataModifying() {
        if (currentStatement.getQuery() != null) {
            StatementType type = currentStatement.getQuery().getType();
            if (type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.UPSERT
                    || type == StatementType.DELETE)
                return true;
        }
        return false;
    }

    private Batch getCurrentBatch() {
        if (currentBatch != null)
            return currentBatch;

        synchronized (batchLock) {
            // avoid multiple batches created if multiple threads
            if (currentBatch == null)
                currentBatch = batchQueue.newBatch();
        }

        return currentBatch;
    }

    class BatchQueue {
        private final int maxSize;
        public LinkedList<Batch> batches = new LinkedList<>();

        public BatchQueue(int size) {
            maxSize = size;
        }

        public Batch newBatch() {
            Batch batch = new Batch(maxSize);
            batches.addLast(batch);
            return batch;
        }

        public void clear() {
            batches.clear();
        }
    }

    class BatchEntry {
        public final QueryExpression query;
        public final EmptyList parameters;

        public BatchEntry(QueryExpression query, EmptyList parameters) {
            this.query = query;
            this.parameters = parameters;
        }
    }

    class Batch {
        // max number of query entries in a batch
        private int maxSize;
        // current number of query entries in a batch
        private int count;
        // list of query entries in a batch
        public LinkedList<BatchEntry> entries;

        public Batch(int maxSize) {
            this.maxSize = maxSize;
            this.count = 0;
            this.entries = new LinkedList<>();
        }

        public boolean hasRoom() {
            if (maxSize == 0)
                // send all batch enties in 1 go
                return true;
            return count < maxSize;
        }

        public boolean add(QueryExpression query, EmptyList parameters) throws Exception {
            if(!hasRoom())
                return false;
            count++;
            entries.addLast(new BatchEntry(query, parameters));
            return true;
        }

        public int getCount() {
            return count;
        }
    }
}
