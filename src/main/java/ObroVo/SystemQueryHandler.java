/*
 * Answers queries on INFORMATION_SCHEMA-style system tables. It maps the queried table name to a
 * SystemTable, gives it schema and table filters and the query, runs it, and logs the outcome.
 * Column layouts for these tables come from the MetaDataProvider, which must be set through
 * setMetaData before executeQuery or getColumns is called. Readers and writers are delegated to
 * WhereClauseExtractor, and prepare hands out a ResultBuilder bound to the current session. The
 * other catalog lookups return empty arrays, and the transaction methods do nothing.
 */
package ObroVo;

import java.util.Hashtable;

class SystemQueryHandler implements MessageProcessor, MetadataConnection {
    private final UserStore privileges;
    private final EntryStore database;
    /**
     * Extra system tables keyed by StringUtils.normalize of their name; the stored instances are
     * reused for every query that names them.
     */
    private final Hashtable<String, AbstractTableMetadataBuilder> customTables;
    private final String sourceName;
    private final QueryLog logger;
    /**
     * Replaced through setListener; executeQuery casts it to CoreConnection when a table has no
     * schema, so in that case it must be of that type.
     */
    private MetadataSource session;
    /**
     * Source of every system table's column list; it is null until setMetaData is called.
     */
    private MetaDataProvider metaData;

    public void setMetaData(MetaDataProvider metaData) {
        this.metaData = metaData;
    }

    public SystemQueryHandler(MetadataSource session, UserStore privileges, EntryStore database, Hashtable<String, AbstractTableMetadataBuilder> customTables, String sourceName, QueryLog logger) {
        this.session = session;
        this.privileges = privileges;
        this.database = database;
        this.customTables = customTables;
        this.sourceName = sourceName;
        this.logger = logger;
    }

    @Override
    public QueryResult createReader(ProtocolRequest request) throws Exception {
        return new WhereClauseExtractor().createReader(request);
    }

    @Override
    public QueryResult createWriter(ProtocolRequest request) throws Exception {
        return new WhereClauseExtractor().createWriter(request);
    }

    @Override
    public void setListener(MetadataSource session) {
        this.session = session;
    }

    @Override
    public ColumnAlterSpec executeQuery(ConnectionSession statement, EmptyList list, int flags) throws Exception {
        ColumnAlterSpec store;
        ProtocolRequest request = statement.getRequest();
        QueryExpression queryDefinition = request.getConnection();
        // With no parsed query or no table, the method falls through to an empty result with no
        // columns.
        if (null != queryDefinition && null != queryDefinition.getTable()) {
            // A table reference without a schema is answered by InformationSchemaUnsupported in
            // mode 1, not by a system table.
            if (null == queryDefinition.getTable().getSchema()) {
                InformationSchemaUnsupported unsupported = new InformationSchemaUnsupported();
                unsupported.setConnection((CoreConnection) this.session);
                unsupported.setQuery(queryDefinition);
                unsupported.setMode(1);
                unsupported.prepare();
                return unsupported.createResultSet(list);
            }
            String sql;
            // The SQL text is used only in the log messages below; when the request carries no
            // text, it is rebuilt from the parsed statement in MySQL syntax.
            if (request.getConnection().getText() != null) {
                sql = request.getConnection().getText();
            } else {
                sql = DatabaseProvider.forName("MySQL").formatQuery(request.getConnection().getStatement());
            }
            // Timing starts before the table is built and loaded, so the logged duration covers
            // loading as well as execute.
            long currentTimeMillis = System.currentTimeMillis();
            String tableName = queryDefinition.getTable().getName();
            // The full table name chooses the system table, while the parser's schema and table
            // parts become filters passed to the tables that accept them.
            TableNameParser parser = new TableNameParser(tableName);
            queryDefinition.getTable().accept(parser);
            String schema = parser.getSchema();
            String table = parser.getTable();
            SystemTable systemTable = null;
            // Names match case-insensitively. Each branch asks metaData for the columns of the
            // same-named INFORMATION_SCHEMA table. Tables backed by data get the query and filters
            // and are loaded here. EmptyTable is used for TRIGGERS, REFERENTIAL_CONSTRAINTS and
            // the *_priv tables, and those, like User, CHARACTER_SETS and COLLATIONS, get no load
            // call.
            if (StringUtils.equalsIgnoreCase("SCHEMATA", tableName)) {
                systemTable = new SchemataTable(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "SCHEMATA", (String) null)));
                systemTable.setQuery(queryDefinition);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("TABLES", tableName)) {
                systemTable = new TablesRowSource(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "TABLES", (String) null)));
                systemTable.setSchema(schema);
                systemTable.setQuery(queryDefinition);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("VIEWS", tableName)) {
                systemTable = new ViewsTable(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "VIEWS", (String) null)));
                systemTable.setQuery(queryDefinition);
                systemTable.setSchema(schema);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("COLUMNS", tableName)) {
                systemTable = new ColumnsTable(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "COLUMNS", (String) null)));
                systemTable.setQuery(queryDefinition);
                systemTable.setSchema(schema);
                systemTable.setTable(table);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("TRIGGERS", tableName)) {
                systemTable = new EmptyTable(NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "TRIGGERS", (String) null)));
            } else if (StringUtils.equalsIgnoreCase("STATISTICS", tableName)) {
                systemTable = new StatisticsTable(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "STATISTICS", (String) null)));
                systemTable.setSchema(schema);
                systemTable.setTable(table);
                systemTable.setQuery(queryDefinition);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("ROUTINES", tableName)) {
                systemTable = new RoutinesTable(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "ROUTINES", (String) null)));
                systemTable.setQuery(queryDefinition);
                systemTable.setSchema(schema);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("PARAMETERS", tableName)) {
                systemTable = new ParametersTable(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "PARAMETERS", (String) null)));
                systemTable.setQuery(queryDefinition);
                systemTable.setSchema(schema);
                systemTable.setTable(table);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", tableName)) {
                systemTable = new EmptyTable(NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS", (String) null)));
            } else if (StringUtils.equalsIgnoreCase("KEY_COLUMN_USAGE", tableName)) {
                systemTable = new KeyConstraintsInfoTable(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE", (String) null)));
                systemTable.setQuery(queryDefinition);
                systemTable.setSchema(schema);
                systemTable.setTable(table);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("TABLE_CONSTRAINTS", tableName)) {
                systemTable = new TableConstraintsTable(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS", (String) null)));
                systemTable.setSchema(schema);
                systemTable.setTable(table);
                systemTable.setQuery(queryDefinition);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("User", tableName)) {
                systemTable = new UserPrivilegeSource(this.privileges, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "User", (String) null)));
            } else if (StringUtils.equalsIgnoreCase("db", tableName)) {
                systemTable = new DatabasesTable(this.privileges, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "db", (String) null)));
                systemTable.setQuery(queryDefinition);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("tables_priv", tableName)) {
                systemTable = new EmptyTable(NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "tables_priv", (String) null)));
            } else if (StringUtils.equalsIgnoreCase("columns_priv", tableName)) {
                systemTable = new EmptyTable(NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "columns_priv", (String) null)));
            } else if (StringUtils.equalsIgnoreCase("procs_priv", tableName)) {
                systemTable = new EmptyTable(NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "procs_priv", (String) null)));
            } else if (StringUtils.equalsIgnoreCase("proc", tableName)) {
                systemTable = new ProceduresTable(this.database, NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "proc", (String) null)));
                systemTable.setQuery(queryDefinition);
                systemTable.setSchema(schema);
                systemTable.load();
            } else if (StringUtils.equalsIgnoreCase("CHARACTER_SETS", tableName)) {
                systemTable = new CharacterSetsTable(NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "CHARACTER_SETS", (String) null)));
            } else if (StringUtils.equalsIgnoreCase("COLLATIONS", tableName)) {
                systemTable = new CollationsTable(NameValueLists.toColumnInfoArray(this.metaData.getColumns((String) null, "INFORMATION_SCHEMA", "COLLATIONS", (String) null)));
            } else if (this.customTables.containsKey(StringUtils.normalize(tableName))) {
                systemTable = this.customTables.get(StringUtils.normalize(tableName));
            }
            // An unknown table name raises an SQL error quoting the statement, taken from the
            // query text or rebuilt with MySqlDialect.
            if (null == systemTable) {
                String statementText = queryDefinition.getText();
                if (StringUtils.isEmpty(statementText)) {
                    statementText = new MySqlDialect().formatQuery(queryDefinition.getStatement());
                }
                throw SqlErrors.create("INFORMATION_SCHEMA", "The SQL statement '{0}' is not supported.", new Object[]{statementText});
            }
            // The logger and source name are set on the chosen table before execute; for a custom
            // table this changes the shared instance held in customTables.
            systemTable.setLogger(this.logger);
            systemTable.setSourceName(this.sourceName);
            try {
                store = systemTable.execute();
                // Success is logged at level 2 with the row count and elapsed milliseconds. A
                // failure is logged at level 0 with the exception name and message and then
                // rethrown unchanged.
                if (this.logger != null) {
                    this.logger.log(2, this.sourceName, MessageFormatter.format("The {0} was successful: {1} affected results ({2} ms).", new Object[]{"system query [" + SqlQuoter.escape(sql) + "]", store.getRowCount(), System.currentTimeMillis() - currentTimeMillis}));
                }
                return store;
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(0, this.sourceName, MessageFormatter.format("The {0} failed: {1}. Error: {2}.", new Object[]{"system query [" + SqlQuoter.escape(sql) + "]", StringUtils.getExceptionName(e) + " - " + StringUtils.getMessage(e)}));
                }
                throw e;
            }
        }
        // Result for a query with no table: zero columns and nothing to load.
        store = new EmptyTable(new ColumnInfo5[0]).execute();
        return store;
    }

    @Override
    public ConnectionSession prepare(ProtocolRequest request) throws Exception {
        return new ResultBuilder(this.session, request);
    }

    @Override
    public ColumnsAndIndexes execute(ConnectionSession statement) throws Exception {
        // Always returns null; queries go through executeQuery instead.
        return null;
    }

    /**
     * reset, setTimeout, begin, commit and rollback do nothing here.
     */
    @Override
    public void reset() throws Exception {
    }

    @Override
    public void setTimeout(int timeout) throws Exception {
    }

    @Override
    public void begin() throws Exception {
    }

    @Override
    public void commit() throws Exception {
    }

    @Override
    public void rollback() throws Exception {
    }

    /**
     * Every catalog lookup in this class except getColumns returns an empty array.
     */
    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return new ColumnInfo3[0];
    }

    @Override
    public IndexColumn[] getForeignKeys(String catalog, String schema, String table, int kind) throws Exception {
        return new IndexColumn[0];
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        return new IndexInfo[0];
    }

    @Override
    public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        // Column metadata is forwarded to the provider, so this call needs setMetaData to have
        // been called first.
        return this.metaData.getColumns(catalog, schema, table, column);
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        return new CatalogInfo[0];
    }

    @Override
    public StringRecord[] getSchemas(String catalog) throws Exception {
        return new StringRecord[0];
    }

    @Override
    public ConnectionSettings4[] getProcedures(String catalog, String schema, String function) throws Exception {
        return new ConnectionSettings4[0];
    }

    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String function) throws Exception {
        return new ProcedureColumnInfo[0];
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        return new TableInfo[0];
    }

    @Override
    public boolean isConnected() throws Exception {
        // Always reports false, and getDelegate returns null.
        return false;
    }

    @Override
    public MetadataConnection getDelegate() throws Exception {
        return null;
    }

    @Override
    public void flush() throws Exception {
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
    }

    @Override
    public void release(ConnectionSession statement) throws Exception {
    }

    @Override
    public void close() throws Exception {
    }
}
