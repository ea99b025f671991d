/*
 * Answers SELECT statements against metadata tables and reports their columns. Each table object
 * is created once by a shared SystemTableFactory and kept in a static list shared by every driver
 * instance, where later calls find it by name. executeQuery takes the table from the select,
 * builds a column filter keyed by the lower-cased alias or name, and returns a SkipCursor over the
 * table's rows, or over no rows for schema-only requests. Options for exception reporting and
 * upper-case names come from the connection settings, and writes return an empty result.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SqlMetadataDriver extends BaseMetadataDriver implements MessageProcessor {

    // caches shared by all driver instances.
    // The cache objects never change, thus no locking required for reading the caches.
    // However a synchronized block is used to populate the caches.
    private static Object cacheLock = new Object();
    /**
     * volatile lets the unlocked read in getSharedCache see the factory only once it has been
     * fully assigned.
     */
    private static volatile SystemTableFactory sharedCache;
    /**
     * Lookups compare only the table name, so same-named tables in different schemas share one
     * entry.
     */
    private static List<AbstractMetadataTable> cachedTables = new ArrayList<AbstractMetadataTable>();

    private CoreConnection connection;
    private TableQuery options;

    /**
     * Only a ClientConfig connection is stored and read for options; otherwise connection stays
     * null and options keep TableQuery's initial values.
     */
    public SqlMetadataDriver(MetadataSource connection) {
        super(connection, null);
        this.options = new TableQuery();
        if (connection instanceof ClientConfig) {
            this.connection = (CoreConnection) connection;
            this.loadOptions((ClientConfig) connection);
        }
    }

    @Override
    public void setListener(MetadataSource connection) {
        if (connection instanceof CoreConnection) {
            this.connection = (CoreConnection) connection;
        }
        loadOptions(this.connection);
    }

    @Override
    public QueryResult createReader(ProtocolRequest commandText)
            throws Exception {

        return new SelectClauseCollector(commandText);
    }

    @Override
    public QueryResult createWriter(ProtocolRequest commandText)
            throws Exception {

        return new EmptyQueryResult(CompletenessLevel.None);
    }

    public MetadataSource getConnection() {
        return this.connection;
    }

    @Override
    public ColumnMetadata[] getColumns(String schemaName,
            String catalogName, String tableName, String constraintName)
            throws Exception {
        // Schema and catalog are used only when the table is first created; a cached table is
        // found by name alone.
        AbstractMetadataTable table = SqlMetadataDriver.findOrLoadTable(schemaName,
                catalogName, tableName, this.options);
        return table.getColumns(this);
    }

    @Override
    public ColumnAlterSpec executeQuery(ConnectionSession commandText,
            EmptyList parameters, int flags) throws Exception {
        QueryExpression queryNode = commandText.getRequest().getConnection();
        // Anything but a SELECT fails with a 400 error before any table is touched.
        if (queryNode.getSelect() == null) {
            throw Messages.create(
                    400,
                    Messages
                            .format("Only SELECT queries can be executed on metadata tables."));
        }

        QueryExpressionNode tableNode = queryNode.getSelect();
        TableName table = tableNode.getTable();
        Hashtable tables = new Hashtable();
        if (table != null && !StringUtils.isNullOrEmpty(table.getName())) {
            ColumnMetadata[] columns = getColumns(table.getCatalog(),
                    table.getSchema(), table.getName(), null);
            // The key is the alias if set, else the name, lower-cased: alias T on table Tables
            // gives t, and no alias gives tables.
            tables.put(StringUtils.defaultIfEmpty(table.getAlias(), table.getName()).toLowerCase(),
                    new ColumnFilter(columns));
        }

        // With no table, or a schema-only request, the cursor has an empty row list but still
        // carries the filters, which form an empty map when no table was named.
        if (table == null || QueryModeFlags.isSchemaOnly(flags)) {
            SkipCursor cursor = new SkipCursor(connection, tableNode,
                    new ArrayList());
            cursor.setTableColumns(tables);
            return cursor;
        }

        AbstractMetadataTable systemTable = SqlMetadataDriver.findOrLoadTable(
                table.getCatalog(), table.getSchema(), table.getName(),
                this.options);
        List rows = systemTable.getRows(this, tableNode, parameters);
        SkipCursor cursor = new SkipCursor(connection, tableNode, rows);
        cursor.setTableColumns(tables);
        return cursor;
    }

    @Override
    public ConnectionSession prepare(ProtocolRequest commandText)
            throws Exception {

        ConnectionSession command = null;

        // give the command factory a chance to create the command
        if (commandFactory != null) {
            // If there is no factory, or it returns null, a ResultBuilder is used.
            command = commandFactory.prepare(commandText);
        }

        if (command == null) {
            command = new ResultBuilder(this.connection, commandText);
        }
        return command;
    }

    /**
     * Both options default to false when a key is absent or there is no connection.
     */
    private void loadOptions(ClientConfig connection) {
        if (connection != null) {
            this.options.reportMetadataExceptions = connection.getBoolean(
                    "ReportMetadataExceptions", false);
            this.options.upperCaseNames = connection.getBoolean("UpperCaseIdentifiers", false);
        }
        else
        {
            this.options.reportMetadataExceptions = false;
            this.options.upperCaseNames = false;
        }
    }

    /**
     * Double-checked creation: an existing factory is returned without locking, and the second
     * null check under cacheLock lets only one thread build the factory.
     */
    private static SystemTableFactory getSharedCache() {
        // not synchronized - the objects are never modified.
        if (sharedCache != null) {
            return sharedCache;
        }
        synchronized (cacheLock) {
            if (sharedCache == null) {
                sharedCache = new SystemTableFactory();
            }
        }
        return sharedCache;
    }

    // return table from the cache, loading it if missing.
    // table is identified by its name.
    private static AbstractMetadataTable findOrLoadTable(String schemaName,
            String catalogName, String tableName, TableQuery options) throws Exception {
        // The first scan runs without a lock. The locked scan below runs on every call and repeats
        // the search, so a table added by another thread between the two scans is reused rather
        // than created twice.
        AbstractMetadataTable result = null;

        // fast path - look up the cache without a lock.
        // cached tables are never modified - therefore no lock required
        // for reading the cache.
        for (int i = 0; i < cachedTables.size(); i++) {
            AbstractMetadataTable table = cachedTables.get(i);
            if (table != null) {
                if (StringUtils.isEqual(table.name, tableName)) {
                    result = table;
                    break;
                }
            }
        }

        // The list itself is the lock here, separate from cacheLock, which guards only factory
        // creation.
        synchronized (cachedTables) {
            // check again if some other thread added the table in meantime.
            for (int i = 0; i < cachedTables.size(); i++) {
                AbstractMetadataTable table = cachedTables.get(i);
                if (table != null) {
                    if (StringUtils.isEqual(table.name, tableName)) {
                        result = table;
                        break;
                    }
                }
            }

            if (result == null) {
                result = getSharedCache().createSystemTable(schemaName,
                        catalogName, tableName, options);
                // Tables are added only while the lock is held; both scans skip null entries.
                cachedTables.add(result);
            }
        }
        return result;
    }
}
