/*
 * A REPLICATE command: REPLICATE [table] [SELECT ...] copies the rows of the SELECT (SELECT * FROM
 * the table when none is given) from the service into the table (the SELECT's table when none is
 * named) of the cache database: the one that CacheDriver and CacheConnection name, or the SQLite
 * database in CacheLocation. The cache adapter creates or alters the table to fit the rows and
 * writes them. A table that is there already and has an Id and a replication check column
 * (ModifiedOn, DataVersion) gets the rows changed since the LastModTime that the last run of the same
 * statement recorded (else since its latest value), and loses the rows that GETDELETED reports; any other
 * table is emptied and filled again. Each run records its status, which sys_syncstatus lists. The result is
 * the number of rows written.
 */
package ObroVo;

import java.io.File;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

class ReplicateStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        SqlCommand command = (SqlCommand) this.statement.getStatement();
        BaseJdbcDriver cache = openCache(this.connection);
        try {
            return new CountResult(replicate(this.connection, cache, command.getTable(), command.getQuery()).getAffectedRows());
        } finally {
            cache.close();
        }
    }

    /**
     * The adapter of the cache database, connected: the database of CacheConnection (a JDBC URL or
     * name=value settings) through CacheDriver, or the SQLite database of CacheLocation. The Jar
     * setting names the jar the driver is loaded from.
     */
    static BaseJdbcDriver openCache(CoreConnection connection) throws Exception {
        String url = connection.getSetting("CacheConnection");
        String driver = connection.getSetting("CacheDriver");
        if (StringUtils.isNullOrEmpty(url)) {
            File folder = new File(StringUtils.resolvePath(connection.getSetting("CacheLocation")));
            folder.mkdirs();
            url = "jdbc:sqlite:" + new File(folder, ProductInfo.getValue("Datasource") + ".db").getPath();
        }
        boolean isUrl = url.regionMatches(true, 0, "jdbc:", 0, 5);
        Hashtable settings = isUrl ? new Hashtable() : ConnectionHelper.parseSettings(url);
        if (isUrl) {
            settings.put("url", url);
        }
        if (!StringUtils.isNullOrEmpty(connection.getSetting("Jar"))) {
            settings.put("jar", connection.getSetting("Jar"));
        }
        String name = StringUtils.isNullOrEmpty(driver) ? url : driver;
        BaseJdbcDriver cache = (BaseJdbcDriver) new DriverConnectionManager(connection).createDriver(name, settings);
        try {
            cache.ensureConnected();
        } catch (Exception e) {
            throw new ConnectorException2("Cache", "The cache database " + url + " could not be opened: " + StringUtils.getErrorMessage(e), e);
        }
        return cache;
    }

    /**
     * Runs a SELECT on the service (never on the cache, whatever AutoCache says) and returns its rows.
     */
    static ColumnAlterSpec select(CoreConnection connection, QueryExpressionNode query, EmptyList parameters) throws Exception {
        CrmBaseStatement select = new SelectStatement();
        select.setConnection(connection);
        select.setQuery(new QueryExpression(query));
        return select.execute(parameters);
    }

    /**
     * The SELECT * of the table.
     */
    static QueryExpressionNode selectAll(TableName table) {
        return (QueryExpressionNode) QueryExpression.parse("SELECT * FROM " + table.getQuoted('[', ']')).getStatement();
    }

    /**
     * Copies the rows of the query (of the whole table when it is null) into the table of the cache
     * (the query's table when it is null), as the class comment tells.
     */
    static AlterTableResult replicate(CoreConnection connection, BaseJdbcDriver cache, TableName table, QueryExpressionNode query)
            throws Exception {
        if (query == null) {
            query = selectAll(table);
        }
        TableName source = query.getTable();
        if (table == null) {
            table = new TableName(source.getName());
        }
        // the record of the statement's last run from this connection into this cache, in sys_syncstatus
        SqlCommand statement = new SqlCommand("REPLICATE", null);
        statement.setTable(table);
        statement.setQuery((QueryExpressionNode) query.clone());
        EvalState state = new EvalState(statement, table, null);
        StatusTableRegistry.setCurrent(new DataSyncStatusTable().create(connection, new SqlMetadataDriver(connection),
                new TableName("sys_syncstatus"), null));
        StatusTableRegistry.getCurrent().initialize();
        Vector status = new Vector(Arrays.asList(ReplicationHelper.getSource(connection), cache.getProperty("url"),
                DataSyncStatusTable.serializeState(state), null, new java.sql.Timestamp(System.currentTimeMillis()), "F", null, 0, null));
        FunctionCall record = StatusTableRegistry.getCurrent().serializeQuery(state, (String) status.get(0), (String) status.get(1));
        BulkOptions options = new BulkOptions();
        options.mode = 3; // create or alter the table (1) and write the rows (2)
        options.passes = 2;
        EmptyList parameters = new EmptyList();
        String checkColumn = null;
        Object[] newest = newest(connection, cache, source, table);
        if (newest != null) {
            checkColumn = (String) newest[0];
            // the statement's recorded time, else the newest in the cache
            Object latest = checkColumn == null || record == null ? newest[1] : record.evaluate("LastModTime");
            status.set(3, latest);
            if (latest == null) {
                checkColumn = null;
                options.behavior = 1;
            } else {
                ComparisonCondition changed = new ComparisonCondition(new ColumnReference(checkColumn), ComparisonOperator.BIGGER_EQUAL,
                        new ParameterInfo("?"));
                query.setWhere(query.getWhere() == null ? changed : new LogicalFilter(query.getWhere(), LogicalOperator.And, changed));
                parameters.add(new ValueFormatter2("?", latest));
            }
        }
        AlterTableResult result;
        try {
            result = cache.alterTable(select(connection, query, parameters), table, options);
            if (checkColumn != null) {
                result.add(deleteRemoved(connection, cache, source, table));
            }
        } catch (Exception e) {
            status.set(6, StringUtils.getErrorMessage(e));
            record(connection, status);
            throw e;
        }
        status.set(3, newest(connection, cache, source, table)[1]);
        status.set(5, "S");
        status.set(6, "Records affected: " + result.getAffectedRows());
        status.set(7, result.getAffectedRows());
        record(connection, status);
        return result;
    }

    /**
     * The replication check column (ModifiedOn, DataVersion) of the table in the cache, when it has
     * one and an Id, and its newest value there: { column, value }; null when the table is not there.
     */
    static Object[] newest(CoreConnection connection, BaseJdbcDriver cache, TableName source, TableName table) throws Exception {
        if (!ColumnUtils.tableExists(cache, table)) {
            return null;
        }
        String checkColumn = null;
        ColumnMetadata[] columns = cache.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
        for (String column : ConnectionHelper.getReplicationCheckColumns(connection, source, null)) {
            if (checkColumn == null && ColumnUtils.indexOfColumn(columns, column, false) >= 0
                    && ColumnUtils.indexOfColumn(columns, "Id", false) >= 0) {
                checkColumn = column;
            }
        }
        Object latest = null;
        if (checkColumn != null) {
            ColumnAlterSpec max = cache.execute(new ProtocolRequest(QueryExpression.parse(
                    cache.buildMaxQuery(checkColumn, table.getCatalog(), table.getSchema(), table.getName())), 1), null, 0);
            latest = max.next() ? max.getValue(0) : null;
            max.close();
            // a cache that keeps times as numbers (SQLite: milliseconds) gives the latest time as one
            int type = columns[ColumnUtils.indexOfColumn(columns, checkColumn, false)].getPrecision();
            if (latest instanceof Number && (type == java.sql.Types.TIMESTAMP || type == java.sql.Types.DATE)) {
                latest = new java.sql.Timestamp(((Number) latest).longValue());
            }
        }
        return new Object[] { checkColumn, latest };
    }

    /**
     * Keeps the status of a run (the values of the sys_syncstatus columns) in the session table
     * SyncStatus that sys_syncstatus lists: in place of the record of the same source, destination
     * and statement, or as a new record.
     */
    static void record(CoreConnection connection, Vector status) throws Exception {
        SessionStore store = connection.getSessionStore();
        TableName table = new TableName("SyncStatus");
        if (!store.hasTable(table)) {
            store.createTable(table, new SqlMetadataDriver(connection).getColumns(null, null, "sys_syncstatus", null));
        }
        for (ConnectionProperties2 row : store.selectRows("SyncStatus")) {
            if (status.subList(0, 3).equals(Arrays.asList(row.getProperty("Source"), row.getProperty("Destination"), row.getProperty("Query")))) {
                row.setValues(status);
                return;
            }
        }
        store.addRow(table, status);
    }

    /**
     * Deletes from the table of the cache the rows (by Id) that GETDELETED reports deleted from the
     * source table on the service.
     */
    static AlterTableResult deleteRemoved(CoreConnection connection, BaseJdbcDriver cache, TableName source, TableName table)
            throws Exception {
        AlterTableResult result = new AlterTableResult();
        QueryExpression getDeleted = QueryExpression.parse("GETDELETED FROM " + source.getQuoted('[', ']'));
        ColumnAlterSpec deleted = connection.getStatementFactory().createDescriptorFor(connection, getDeleted).execute(new EmptyList());
        int id = ColumnUtils.indexOfColumn(deleted.getColumns(), "Id", false);
        PreparedStatement delete = cache.getConnection().prepareStatement(
                "DELETE FROM " + cache.quoteTableName(table) + " WHERE " + cache.quoteIdentifier("Id") + " = ?");
        try {
            while (id >= 0 && deleted.next()) {
                cache.setParameters(delete, new Object[] { deleted.getValue(id) });
                result.deletedRows += delete.executeUpdate();
            }
        } finally {
            delete.close();
            deleted.close();
        }
        return result;
    }
}
