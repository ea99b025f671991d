/*
 * The base of the adapters that write into another database (the cache and replication targets)
 * through plain java.sql JDBC. The user supplies that database's driver jar at run time; the
 * adapter names the driver (createDriver) and builds its URL from the connection settings
 * (buildConnectionUrl), and initialize opens the connection. The base answers the metadata calls
 * from java.sql.DatabaseMetaData, runs statements with their parameters bound as values, lists
 * the target's data types (getTypeInfo) and picks the type for a column, writes statements through
 * the adapter's RowConverter and DatabaseProvider, and hands bulk table changes to the schema
 * syncer. Each adapter overrides the hooks its database needs.
 */
package ObroVo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public abstract class BaseJdbcDriver implements DatabaseConnection {
    /** The connection settings. */
    protected MetadataSource config;
    /** What the target can do; getCapabilities builds it. */
    protected DriverCapabilities capabilities;
    /** The JDBC connection, open between initialize and close. */
    protected Connection connection;
    /** How the target quotes identifiers and stores their case. */
    protected FunctionRegistry registry = FunctionRegistry.DEFAULT;
    private final Object bulkLock = new Object();
    private final java.util.Set<String> tablesInUse = new java.util.HashSet<String>();
    /** The longest table name the target takes, 0 for no limit. */
    protected int maxNameLength;
    /** How table names are qualified when written: 0 in full, 1 without catalog, 2 name only. */
    protected int tableNameMode;
    /** The java.sql.Types code timestamps are read as. */
    protected int timestampType = Types.TIMESTAMP;
    /** The time zone timestamps are read in; null for the zone of the JVM. */
    protected Calendar timestampCalendar;

    /** The open adapters by session id. */
    protected static final Hashtable<String, BaseJdbcDriver> sessionRegistry = new Hashtable<String, BaseJdbcDriver>();
    /** The id of this adapter's session while its connection is open. */
    protected String sessionId;

    /** The adapter that does the work of this one, or null when it does its own. */
    protected BaseJdbcDriver dataAccess;
    /** The version of the server, once read. */
    protected DatabaseVersion cachedVersion;

    private RowConverter rowConverter;
    private DialectBase schemaSyncer;
    private Vector typeInfos;
    private int flags;
    private final Hashtable options = new Hashtable();

    protected BaseJdbcDriver(MetadataSource config) {
        this.config = config;
    }

    // ---------------------------------------------------------------- hooks of the adapters

    /**
     * The JDBC URL built from the connection settings, or null when the configured driver setting
     * is the URL itself.
     */
    protected String buildConnectionUrl(HashMap<String, String> settings) throws Exception {
        return null;
    }

    /**
     * The JDBC driver to connect with. driver is the configured driver class or URL,
     * connectionString the URL that buildConnectionUrl built.
     */
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return ConnectionBase2.create(driver);
    }

    /**
     * Rewrites statements for the target before they are written as SQL; null when the target
     * takes them as they are.
     */
    protected RowConverter createRowConverter() {
        return new RowConverter(this, false, false);
    }

    /**
     * Brings tables in line with the results written into them.
     */
    protected DialectBase createSchemaSyncer() {
        return new TableSchemaSyncer(this, this.config.getConnection(), 1);
    }

    /**
     * The data types of the target, as TypeInfo entries; the driver's own list by default.
     */
    protected Vector getTypeInfo() throws Exception {
        Vector types = new Vector();
        ResultSet rs = this.connection.getMetaData().getTypeInfo();
        try {
            while (rs.next()) {
                TypeInfo info = new TypeInfo();
                info.typeName = rs.getString("TYPE_NAME");
                info.dataType = rs.getInt("DATA_TYPE");
                info.precision = rs.getInt("PRECISION");
                String params = rs.getString("CREATE_PARAMS");
                info.createParams = StringUtils.isNullOrEmpty(params) ? null : params;
                info.createFormat = info.createParams == null ? info.typeName
                        : info.typeName + (info.createParams.indexOf(',') >= 0 ? "({0},{1})" : "({0})");
                info.localTypeName = rs.getString("LOCAL_TYPE_NAME");
                info.fixedSize = rs.getBoolean("FIXED_PREC_SCALE");
                info.searchable = rs.getShort("SEARCHABLE") != DatabaseMetaData.typePredNone;
                types.add(info);
            }
        } finally {
            rs.close();
        }
        return types;
    }

    public DriverCapabilities getCapabilities() {
        if (this.capabilities == null) {
            this.capabilities = new DriverCapabilities();
        }
        return this.capabilities;
    }

    /**
     * The identifier syntax of the target, read from the driver's metadata.
     */
    public FunctionRegistry getRegistry() throws Exception {
        ensureConnected();
        DatabaseMetaData md = this.connection.getMetaData();
        String quote = md.getIdentifierQuoteString();
        String format = quote == null || quote.trim().length() == 0 ? "%s" : quote + "%s" + quote;
        return new FunctionRegistry(format, "?", md.storesLowerCaseIdentifiers(), md.storesMixedCaseIdentifiers(),
                md.storesUpperCaseIdentifiers(), md.supportsMixedCaseIdentifiers(), md.supportsMixedCaseQuotedIdentifiers());
    }

    /**
     * The name of the target database, as the driver reports it.
     */
    public String getProductName() {
        try {
            if (this.connection != null) {
                return this.connection.getMetaData().getDatabaseProductName();
            }
        } catch (Exception e) {
            log("Unable to read the database product name: " + StringUtils.getErrorMessage(e), 2);
        }
        return "JDBC";
    }

    /**
     * The settings parsed from a connection string of name=value pairs.
     */
    protected Hashtable getConnectionProperties(String value) throws Exception {
        return parseConnectionString(value);
    }

    // ---------------------------------------------------------------- connection

    /**
     * Opens the connection: takes the url setting or builds the URL from the settings, loads the
     * driver and connects with the settings as the driver's properties, then reads the target's
     * identifier syntax and capabilities.
     */
    protected void initialize(boolean enable2PC) throws Exception {
        HashMap<String, String> settings = readSettings();
        String url = StringUtils.isNullOrEmpty(getProperty("url")) ? buildConnectionUrl(settings) : getProperty("url");
        String driverName = getProperty("driver");
        if (StringUtils.isNullOrEmpty(driverName)) {
            driverName = getProperty("url");
        }
        ConnectionBase2 driver = createDriver(driverName, url, settings);
        if (driver == null) {
            throw newException("No JDBC driver is known for " + getProductName() + ".");
        }
        Properties properties = new Properties();
        properties.putAll(settings);
        String user = this.config.getUser();
        if (user != null) {
            properties.put("user", user);
        }
        String password = this.config.getPassword();
        if (password != null) {
            properties.put("password", password);
        }
        log("Connecting with the driver " + driver, 3);
        this.connection = driver.connect(url, properties);
        this.sessionId = java.util.UUID.randomUUID().toString();
        sessionRegistry.put(this.sessionId, this);
        this.registry = getRegistry();
        this.capabilities = getCapabilities();
    }

    /**
     * Opens the connection when it is not open.
     */
    public void ensureConnected() throws Exception {
        if (!isConnected()) {
            initialize(false);
        }
    }

    @Override
    public boolean isConnected() throws Exception {
        return this.connection != null && !this.connection.isClosed();
    }

    /** The object the bulk commands of this driver synchronize on. */
    public Object getLock() {
        return this.bulkLock;
    }

    public boolean getAutoCommit() throws Exception {
        return isAutoCommit();
    }

    /** Marks the table as in use by a bulk command; waits while another command uses it. */
    public void beginTableAccess(TableName table) throws InterruptedException {
        synchronized (this.tablesInUse) {
            while (!this.tablesInUse.add(table.getQualifiedName().toLowerCase())) {
                this.tablesInUse.wait();
            }
        }
    }

    public void endTableAccess(TableName table) {
        synchronized (this.tablesInUse) {
            this.tablesInUse.remove(table.getQualifiedName().toLowerCase());
            this.tablesInUse.notifyAll();
        }
    }

    /** The UPDATE as SQL of the target. */
    public String buildUpdateSql(BinaryValue query) throws Exception {
        return toSql(query);
    }

    /** The DELETE as SQL of the target. */
    public String buildDeleteSql(AlterRequest query) throws Exception {
        return toSql(query);
    }

    /**
     * The open JDBC connection.
     */
    public Connection getConnection() throws Exception {
        ensureConnected();
        return this.connection;
    }

    @Override
    public void close() throws Exception {
        closeSession(false);
        if (this.sessionId != null) {
            sessionRegistry.remove(this.sessionId);
            this.sessionId = null;
        }
    }

    /**
     * Closes the connection of the session; afterLogout tells that the server already ended it,
     * so pending work is not rolled back.
     */
    protected void closeSession(boolean afterLogout) throws Exception {
        Connection c = this.connection;
        this.connection = null;
        this.typeInfos = null;
        this.rowConverter = null;
        this.schemaSyncer = null;
        if (c != null) {
            try {
                if (!afterLogout && !c.getAutoCommit()) {
                    c.rollback();
                }
            } finally {
                c.close();
            }
        }
    }

    @Override
    public MetadataConnection getDelegate() throws Exception {
        return this.dataAccess != null ? this.dataAccess : this;
    }

    /**
     * Lets another adapter do the work of this one: its dialect writes the SQL.
     */
    protected void setDataAccess(BaseJdbcDriver dataAccess) {
        this.dataAccess = dataAccess;
    }

    /**
     * The adapter that does the work of this one, or null.
     */
    protected BaseJdbcDriver getDriver() {
        return this.dataAccess;
    }

    /**
     * The row converter of the adapter, made on first use; null when the target needs none.
     */
    protected RowConverter getRowConverter() {
        if (this.rowConverter == null) {
            this.rowConverter = createRowConverter();
        }
        return this.rowConverter;
    }

    @Override
    public void begin() throws Exception {
        setAutoCommit(false);
    }

    @Override
    public void commit() throws Exception {
        if (this.connection != null && !this.connection.getAutoCommit()) {
            this.connection.commit();
        }
    }

    @Override
    public void rollback() throws Exception {
        if (this.connection != null && !this.connection.getAutoCommit()) {
            this.connection.rollback();
        }
    }

    @Override
    public void setAutoCommit(boolean value) throws Exception {
        getConnection().setAutoCommit(value);
    }

    public boolean isAutoCommit() throws Exception {
        return this.connection == null || this.connection.getAutoCommit();
    }

    @Override
    public void flush() throws Exception {
        commit();
    }

    @Override
    public void reset() throws Exception {
        rollback();
        this.typeInfos = null;
    }

    @Override
    public void setTimeout(int value) throws Exception {
        this.options.put("timeout", Integer.valueOf(value));
    }

    @Override
    public DriverCapabilities getHandler() {
        return getCapabilities();
    }

    @Override
    public void setFlags(int flag) {
        this.flags = flag;
    }

    public int getFlags() {
        return this.flags;
    }

    @Override
    public Hashtable getOptions() {
        return this.options;
    }

    // ---------------------------------------------------------------- settings and logging

    /**
     * A connection setting, or null.
     */
    public String getProperty(String name) {
        return this.config == null ? null : this.config.getSetting(name);
    }

    private HashMap<String, String> readSettings() {
        HashMap<String, String> settings = new Settings();
        List<String> names = this.config.listTableNames();
        if (names != null) {
            for (String name : names) {
                String value = this.config.getSetting(name);
                if (value != null) {
                    settings.put(name, value);
                }
            }
        }
        return settings;
    }

    /**
     * Connection settings whose names match in any letter case.
     */
    private static final class Settings extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;

        @Override
        public String get(Object key) {
            String value = super.get(key);
            if (value == null && key instanceof String) {
                for (java.util.Map.Entry<String, String> e : entrySet()) {
                    if (e.getKey().equalsIgnoreCase((String) key)) {
                        return e.getValue();
                    }
                }
            }
            return value;
        }
    }

    /**
     * Parses name=value pairs separated by ";"; a value may be quoted with ' or ".
     */
    protected Hashtable parseConnectionString(String text) throws Exception {
        Hashtable result = new Hashtable();
        if (text == null) {
            return result;
        }
        int i = 0;
        int n = text.length();
        while (i < n) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = text.substring(i, eq).trim();
            int j = eq + 1;
            String value;
            if (j < n && (text.charAt(j) == '\'' || text.charAt(j) == '"')) {
                char q = text.charAt(j);
                int end = text.indexOf(q, j + 1);
                if (end < 0) {
                    throw newException("The quoted value of '" + name + "' has no closing quote.");
                }
                value = text.substring(j + 1, end);
                int semi = text.indexOf(';', end);
                i = semi < 0 ? n : semi + 1;
            } else {
                int semi = text.indexOf(';', j);
                value = text.substring(j, semi < 0 ? n : semi).trim();
                i = semi < 0 ? n : semi + 1;
            }
            if (name.length() > 0) {
                result.put(name.toLowerCase(), value);
            }
        }
        return result;
    }

    /**
     * The name this target logs under: its product name.
     */
    public String getLogName() {
        return getProductName();
    }

    public void log(String message, int level) {
        ConnectionLogger logger = this.config == null ? null : this.config.getConnection();
        if (logger != null) {
            logger.logMessage(level, "[" + getLogName() + "] " + message, null);
        }
    }

    /**
     * Logs the message with its {0}, {1}... placeholders filled in.
     */
    public void log(int level, String format, Object[] args) {
        log(args == null || args.length == 0 ? format : MessageFormat.format(format.replace("'", "''"), args), level);
    }

    protected ConnectorException2 newException(String message) {
        return new ConnectorException2(getLogName(), message);
    }

    // ---------------------------------------------------------------- names

    public String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        return this.registry.quoteIdentifier(name);
    }

    /**
     * The table name as the target stores it: lower or upper case when the target folds unquoted
     * names.
     */
    public String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        if (this.registry.isLowerCase()) {
            return name.toLowerCase();
        }
        if (this.registry.isUpperCase()) {
            return name.toUpperCase();
        }
        return name;
    }

    /**
     * The quoted, qualified name of the table as tableNameMode says.
     */
    public String quoteTableName(TableName table) throws Exception {
        TableName t = resolveTable(table, this.tableNameMode);
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isNullOrEmpty(t.getCatalog())) {
            sb.append(quoteIdentifier(t.getCatalog())).append('.');
        }
        if (!StringUtils.isNullOrEmpty(t.getSchema())) {
            sb.append(quoteIdentifier(t.getSchema())).append('.');
        }
        return sb.append(quoteIdentifier(limitName(t.getName(), this.maxNameLength))).toString();
    }

    /**
     * The table name without the parts the mode leaves out: 1 drops the catalog, 2 keeps only the
     * name.
     */
    public TableName resolveTable(TableName table, int mode) {
        if (mode == 1) {
            return new TableName(null, table.getSchema(), table.getName(), table.getAlias());
        }
        if (mode == 2) {
            return new TableName(null, null, table.getName(), table.getAlias());
        }
        return table;
    }

    /**
     * The name cut to the given length; a length of 0 or less keeps it whole.
     */
    public static String limitName(String name, int maxLength) {
        if (name == null || maxLength <= 0 || name.length() <= maxLength) {
            return name;
        }
        return name.substring(0, maxLength);
    }

    /**
     * The table reference with the index put after its alias (or name), so that the same table
     * can be used more than once in one statement; an index below 0 leaves it as it is.
     */
    public static TableName applyTableIndex(TableName table, int index) {
        if (table == null || index < 0) {
            return table;
        }
        return new TableName(table.getCatalog(), table.getSchema(), table.getName(), table.getAliasOrName() + "_" + index);
    }

    // ---------------------------------------------------------------- statements

    /**
     * Runs the SQL with the parameters bound in order and returns a reader of its rows.
     */
    public ResultSetReader executeQuery(String sql, EmptyList params) throws Exception {
        ensureConnected();
        log(sql, 4);
        PreparedStatement ps = this.connection.prepareStatement(sql);
        try {
            bindParameters(ps, params);
            return new ResultSetReader(ps, ps.executeQuery());
        } catch (Exception e) {
            ps.close();
            throw e;
        }
    }

    /**
     * A session for the request; executeQuery runs it.
     */
    @Override
    public ConnectionSession prepare(ProtocolRequest request) throws Exception {
        ensureConnected();
        return new JdbcSession(request);
    }

    @Override
    public void release(ConnectionSession session) throws Exception {
        if (session != null) {
            session.close();
        }
    }

    /**
     * Runs the request of the session; a query returns its rows, any other statement the number
     * of rows it changed. maxRows above 0 limits the rows read.
     */
    @Override
    public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList params, int maxRows) throws Exception {
        ensureConnected();
        QueryExpression query = session.getRequest().getConnection();
        String sql = query.getStatement() != null ? toSql(query.getStatement()) : query.getText();
        log(sql, 4);
        PreparedStatement ps = this.connection.prepareStatement(sql);
        try {
            if (maxRows > 0) {
                ps.setMaxRows(maxRows);
            }
            bindParameters(ps, params != null ? params : session.getOptions());
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                return new JdbcResultCursor(ps, rs, describeColumns(rs, query.getStatement()));
            }
            int count = ps.getUpdateCount();
            ps.close();
            return new CountResult(count);
        } catch (Exception e) {
            ps.close();
            throw e;
        }
    }

    /**
     * Runs the request and returns its result.
     */
    public ColumnAlterSpec execute(ProtocolRequest request, EmptyList params, int maxRows) throws Exception {
        ConnectionSession session = prepare(request);
        ColumnAlterSpec result = executeQuery(session, params, maxRows);
        if (result instanceof CountResult) {
            session.close();
        }
        return result;
    }

    @Override
    public ColumnsAndIndexes execute(ConnectionSession session) throws Exception {
        throw new UnsupportedFeatureException("The " + getProductName() + " connection does not describe statements.");
    }

    /**
     * The statement as SQL of the target: rewritten by the row converter and written by the
     * provider of the statement's dialect.
     */
    public String toSql(JoinQueryExpression statement) throws Exception {
        QueryExpression query = new QueryExpression(statement);
        RowConverter converter = getRowConverter();
        if (converter != null) {
            converter.rewrite(query);
        }
        DatabaseProvider provider = DatabaseProvider.create(query.getStatement().getResolver());
        provider.setFunctionRegistry(this.registry);
        return provider.formatQuery(query.getStatement());
    }

    /**
     * Binds the values of the parameters to the statement, in order.
     */
    protected void bindParameters(PreparedStatement ps, EmptyList params) throws Exception {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i).getValue());
        }
    }

    /**
     * The columns of a result, typed with the target's codes.
     */
    protected List<ColumnInfo5> describeColumns(ResultSet rs, JoinQueryExpression statement) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        List<ColumnInfo5> result = new ArrayList<ColumnInfo5>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            int type = meta.getColumnType(i);
            List<String> tags = new ArrayList<String>();
            tags.add("SystemDataType");
            tags.add(ColumnTypeMapper.getTypeName(type));
            String table = meta.getTableName(i) == null ? "" : meta.getTableName(i);
            result.add(new ColumnInfo5(i - 1, null, meta.getSchemaName(i), table, table, meta.getColumnLabel(i),
                    meta.getColumnLabel(i), type, 0, meta.getColumnDisplaySize(i), meta.getPrecision(i), meta.getScale(i),
                    meta.isReadOnly(i), meta.isSearchable(i), meta.isSigned(i), meta.isCaseSensitive(i),
                    meta.isAutoIncrement(i), meta.isCurrency(i), meta.isNullable(i) != ResultSetMetaData.columnNoNulls,
                    null, null, tags));
        }
        return result;
    }

    // ---------------------------------------------------------------- metadata

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        ensureConnected();
        log("Invoking getCatalogs()", 5);
        return readCatalogs(new ResultSetReader(this.connection.getMetaData().getCatalogs()));
    }

    @Override
    public StringRecord[] getSchemas(String catalog) throws Exception {
        ensureConnected();
        log("Invoking getSchemas(" + catalog + ")", 5);
        return loadSchemas(catalog);
    }

    /**
     * The schemas of the catalog from the driver's metadata.
     */
    protected StringRecord[] loadSchemas(String catalog) throws Exception {
        return readSchemas(new ResultSetReader(this.connection.getMetaData().getSchemas(catalog, null)), catalog);
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        ensureConnected();
        log("Invoking getTables(" + catalog + ", " + schema + ", " + table + ")", 5);
        if (types == null && table == null) {
            return concatTables(getTables(catalog, schema, true), getTables(catalog, schema, false));
        }
        return readTables(new ResultSetReader(this.connection.getMetaData().getTables(catalog, schema, table, types)));
    }

    /**
     * The tables (tables true) or the views of the schema.
     */
    protected TableInfo[] getTables(String catalog, String schema, boolean tables) throws Exception {
        return readTables(new ResultSetReader(this.connection.getMetaData().getTables(catalog, schema, null,
                new String[] { tables ? "TABLE" : "VIEW" })));
    }

    protected TableInfo[] readTables(ResultSetReader r) throws Exception {
        List<TableInfo> result = new ArrayList<TableInfo>();
        try {
            while (r.next()) {
                result.add(new TableInfo(readTableCatalog(r), getSchemaName(r), r.getString("TABLE_NAME"),
                        r.getString("TABLE_TYPE"), null, r.getString("REMARKS", ""), false, null));
            }
        } finally {
            r.close();
        }
        return result.toArray(new TableInfo[result.size()]);
    }

    /**
     * The tables of the first list followed by those of the second; a null list counts as empty.
     */
    protected static TableInfo[] concatTables(TableInfo[] first, TableInfo[] second) {
        int a = first == null ? 0 : first.length;
        int b = second == null ? 0 : second.length;
        TableInfo[] result = new TableInfo[a + b];
        if (a > 0) {
            System.arraycopy(first, 0, result, 0, a);
        }
        if (b > 0) {
            System.arraycopy(second, 0, result, a, b);
        }
        return result;
    }

    @Override
    public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        ensureConnected();
        log("Invoking getColumns(" + catalog + ", " + schema + ", " + table + ")", 2);
        return loadColumns(catalog, schema, table);
    }

    /**
     * The columns of the table from the driver's metadata; key columns are marked.
     */
    protected ColumnMetadata[] loadColumns(String catalog, String schema, String table) throws Exception {
        List<String> keys = getKeyColumns(catalog, schema, table);
        ResultSetReader r = new ResultSetReader(this.connection.getMetaData().getColumns(catalog, schema, table, null));
        return readColumns(r, keys, catalog, schema, table);
    }

    /**
     * The names of the primary key columns of the table.
     */
    protected List<String> getKeyColumns(String catalog, String schema, String table) throws Exception {
        List<String> keys = new ArrayList<String>();
        ResultSet rs = this.connection.getMetaData().getPrimaryKeys(catalog, schema, table);
        try {
            while (rs.next()) {
                keys.add(rs.getString("COLUMN_NAME"));
            }
        } finally {
            rs.close();
        }
        return keys;
    }

    protected ColumnMetadata[] readColumns(ResultSetReader r, List<String> keys, String catalog, String schema, String table)
            throws Exception {
        List<ColumnMetadata> result = new ArrayList<ColumnMetadata>();
        try {
            while (r.next()) {
                result.add(readColumn(r, keys, catalog, schema, table));
            }
        } finally {
            r.close();
        }
        return result.toArray(new ColumnMetadata[result.size()]);
    }

    /**
     * One row of DatabaseMetaData.getColumns as a column; as in the adapters, the nullable flag is
     * the fourth and the key flag (isCurrency) the sixth.
     */
    protected ColumnMetadata readColumn(ResultSetReader r, List<String> keys, String catalog, String schema, String table)
            throws Exception {
        String name = r.getString("COLUMN_NAME");
        int type = r.getInt("DATA_TYPE", Types.VARCHAR);
        int size = r.getInt("COLUMN_SIZE", 0);
        List<String> tags = new ArrayList<String>();
        tags.add("SystemDataType");
        tags.add(ColumnTypeMapper.getTypeName(type));
        boolean key = keys != null && keys.contains(name);
        boolean nullable = r.getInt("NULLABLE", DatabaseMetaData.columnNullable) != DatabaseMetaData.columnNoNulls;
        return new ColumnMetadata(r.getInt("ORDINAL_POSITION", 0), getCatalogName(r), r.getString("TABLE_SCHEM", schema),
                r.getString("TABLE_NAME", table), name, type, 0, size, JdbcTypeUtils.getBufferLength(type, size),
                r.getInt("DECIMAL_DIGITS", 0), false, true, true, nullable, false, key, false, r.getString("REMARKS"), null,
                tags);
    }

    protected CatalogInfo[] readCatalogs(ResultSetReader r) throws Exception {
        List<CatalogInfo> result = new ArrayList<CatalogInfo>();
        try {
            while (r.next()) {
                result.add(new CatalogInfo(getCatalogName(r), null));
            }
        } finally {
            r.close();
        }
        return result.toArray(new CatalogInfo[result.size()]);
    }

    protected StringRecord[] readSchemas(ResultSetReader r, String catalog) throws Exception {
        List<StringRecord> result = new ArrayList<StringRecord>();
        try {
            while (r.next()) {
                result.add(new StringRecord(r.getString("TABLE_SCHEM"), r.getString("TABLE_CATALOG", catalog), null));
            }
        } finally {
            r.close();
        }
        return result.toArray(new StringRecord[result.size()]);
    }

    /**
     * The catalog of a metadata row.
     */
    protected String getCatalogName(ResultSetReader r) throws Exception {
        return r.getString("TABLE_CAT");
    }

    /**
     * The schema of a metadata row.
     */
    protected String getSchemaName(ResultSetReader r) throws Exception {
        return r.getString("TABLE_SCHEM");
    }

    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        ensureConnected();
        log("Invoking getPrimaryKeys(" + catalog + ", " + schema + ", " + table + ")", 5);
        return loadPrimaryKeys(catalog, schema, table);
    }

    protected ColumnInfo3[] loadPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return readPrimaryKeys(new ResultSetReader(this.connection.getMetaData().getPrimaryKeys(catalog, schema, table)),
                catalog, schema);
    }

    protected ColumnInfo3[] readPrimaryKeys(ResultSetReader r, String catalog, String schema) throws Exception {
        List<ColumnInfo3> result = new ArrayList<ColumnInfo3>();
        try {
            while (r.next()) {
                result.add(readPrimaryKey(r, catalog, schema));
            }
        } finally {
            r.close();
        }
        return result.toArray(new ColumnInfo3[result.size()]);
    }

    /**
     * One row of DatabaseMetaData.getPrimaryKeys as a key column.
     */
    protected ColumnInfo3 readPrimaryKey(ResultSetReader r, String catalog, String schema) throws Exception {
        return new ColumnInfo3(r.getInt("KEY_SEQ", 0), r.getString("PK_NAME"), getCatalogName(r), getSchemaName(r),
                r.getString("TABLE_NAME"), r.getString("COLUMN_NAME"), null);
    }

    @Override
    public IndexColumn[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception {
        ensureConnected();
        log("Invoking getForeignKeys(" + catalog + ", " + schema + ", " + table + ", " + direction + ")", 5);
        return loadForeignKeys(catalog, schema, table, direction);
    }

    /**
     * The keys that point at the table (direction 2) or that the table holds (otherwise).
     */
    protected IndexColumn[] loadForeignKeys(String catalog, String schema, String table, int direction) throws Exception {
        DatabaseMetaData md = this.connection.getMetaData();
        ResultSet rs = direction == 2 ? md.getExportedKeys(catalog, schema, table) : md.getImportedKeys(catalog, schema, table);
        return readForeignKeys(new ResultSetReader(rs), catalog, schema);
    }

    protected IndexColumn[] readForeignKeys(ResultSetReader r, String catalog, String schema) throws Exception {
        List<IndexColumn> result = new ArrayList<IndexColumn>();
        try {
            while (r.next()) {
                result.add(readForeignKey(r, catalog, schema));
            }
        } finally {
            r.close();
        }
        return result.toArray(new IndexColumn[result.size()]);
    }

    /**
     * One row of DatabaseMetaData.getImportedKeys or getExportedKeys as a key column.
     */
    protected IndexColumn readForeignKey(ResultSetReader r, String catalog, String schema) throws Exception {
        return new IndexColumn(r.getInt("KEY_SEQ", 0), r.getString("PKTABLE_CAT"), r.getString("PKTABLE_SCHEM"),
                r.getString("PKTABLE_NAME"), r.getString("PKCOLUMN_NAME"), r.getString("FKTABLE_CAT"),
                r.getString("FKTABLE_SCHEM"), r.getString("FKTABLE_NAME"), r.getString("FKCOLUMN_NAME"),
                r.getString("PK_NAME"), r.getString("FK_NAME"), r.getInt("DEFERRABILITY", DatabaseMetaData.importedKeyNotDeferrable),
                null);
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        ensureConnected();
        ResultSetReader r = new ResultSetReader(this.connection.getMetaData().getIndexInfo(catalog, schema, table, false, true));
        List<IndexInfo> result = new ArrayList<IndexInfo>();
        try {
            while (r.next()) {
                if (r.getString("INDEX_NAME") == null) {
                    continue;
                }
                result.add(new IndexInfo(getCatalogName(r), r.getString("TABLE_SCHEM"), r.getString("TABLE_NAME"),
                        r.getString("INDEX_NAME"), r.getString("COLUMN_NAME"), !r.getBoolean("NON_UNIQUE"), false,
                        r.getInt("TYPE", DatabaseMetaData.tableIndexOther), r.getString("ASC_OR_DESC"),
                        r.getInt("ORDINAL_POSITION", 0), null));
            }
        } finally {
            r.close();
        }
        return result.toArray(new IndexInfo[result.size()]);
    }

    @Override
    public ConnectionSettings4[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        ensureConnected();
        return readProcedures(new ResultSetReader(this.connection.getMetaData().getProcedures(catalog, schema, procedure)),
                catalog, schema, procedure);
    }

    protected ConnectionSettings4[] readProcedures(ResultSetReader r, String catalog, String schema, String procedure)
            throws Exception {
        List<ConnectionSettings4> result = new ArrayList<ConnectionSettings4>();
        try {
            while (r.next()) {
                String name = readProcedureName(r);
                if (procedure == null || procedure.equals(name)) {
                    result.add(readProcedure(r, name, schema));
                }
            }
        } finally {
            r.close();
        }
        return result.toArray(new ConnectionSettings4[result.size()]);
    }

    protected String readProcedureName(ResultSetReader r) throws Exception {
        return r.getString("PROCEDURE_NAME");
    }

    /**
     * One row of DatabaseMetaData.getProcedures as a procedure: its catalog, schema and name and
     * its description.
     */
    protected ConnectionSettings4 readProcedure(ResultSetReader r, String name, String schema) throws Exception {
        List<String> attributes = new ArrayList<String>();
        attributes.add("Description");
        attributes.add(r.getString("REMARKS", ""));
        return new ConnectionSettings4(readProcedureCatalog(r), r.getString("PROCEDURE_SCHEM", schema), name, null, null,
                attributes);
    }

    /**
     * The catalog of a row of DatabaseMetaData.getTables.
     */
    protected String readTableCatalog(ResultSetReader r) throws Exception {
        return getCatalogName(r);
    }

    /**
     * The catalog of a row of DatabaseMetaData.getProcedures.
     */
    protected String readProcedureCatalog(ResultSetReader r) throws Exception {
        return r.getString("PROCEDURE_CAT");
    }

    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        ensureConnected();
        ResultSetReader r = new ResultSetReader(
                this.connection.getMetaData().getProcedureColumns(catalog, schema, procedure, null));
        return readProcedureColumns(r, catalog, schema, procedure);
    }

    protected ProcedureColumnInfo[] readProcedureColumns(ResultSetReader r, String catalog, String schema, String procedure)
            throws Exception {
        List<ProcedureColumnInfo> result = new ArrayList<ProcedureColumnInfo>();
        try {
            while (r.next()) {
                result.add(readProcedureColumn(r, catalog, schema, procedure));
            }
        } finally {
            r.close();
        }
        return result.toArray(new ProcedureColumnInfo[result.size()]);
    }

    /**
     * One row of DatabaseMetaData.getProcedureColumns as a parameter.
     */
    protected ProcedureColumnInfo readProcedureColumn(ResultSetReader r, String catalog, String schema, String procedure)
            throws Exception {
        String column = r.getString("COLUMN_NAME");
        int sqlType = mapColumnType(r.getInt("DATA_TYPE", Types.VARCHAR));
        int length = r.getInt("LENGTH", 0);
        return new ProcedureColumnInfo(r.getInt("ORDINAL_POSITION", 0), column, r.getString("PROCEDURE_CAT", catalog),
                r.getString("PROCEDURE_SCHEM", schema), r.getString("PROCEDURE_NAME", procedure), column,
                r.getInt("COLUMN_TYPE", DatabaseMetaData.procedureColumnIn), sqlType, length,
                r.getInt("PRECISION", SqlTypeUtil.getPrecision(sqlType, length)), r.getInt("SCALE", 0),
                r.getInt("NULLABLE", DatabaseMetaData.procedureNullable) != DatabaseMetaData.procedureNoNulls, false,
                isSignedType(sqlType), r.getString("REMARKS", ""), null);
    }

    /**
     * True for the numeric types, whose values carry a sign.
     */
    protected boolean isSignedType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- types

    /**
     * The system data type name of a java.sql.Types code.
     */
    public static String getTypeName(int sqlType) {
        return ColumnTypeMapper.getTypeName(sqlType);
    }

    private Vector typeInfos() throws Exception {
        if (this.typeInfos == null) {
            this.typeInfos = getTypeInfo();
        }
        return this.typeInfos;
    }

    /**
     * The target's type for a column of the system data type with the given length, precision and
     * scale: among the types for its java.sql.Types code, the first one large enough that is
     * preferred, else the largest one.
     */
    public TypeInfo getTypeInfo(String systemDataType, int length, int precision, int scale) throws Exception {
        int sqlType = ColumnTypeMapper.toSqlType(systemDataType);
        int size = Math.max(length, precision);
        TypeInfo best = null;
        TypeInfo largest = null;
        for (Object o : typeInfos()) {
            TypeInfo t = (TypeInfo) o;
            if (!t.hasType(sqlType) && !t.hasName(systemDataType)) {
                continue;
            }
            if (largest == null || t.precision > largest.precision) {
                largest = t;
            }
            if (size <= 0 || t.precision >= size) {
                if (best == null || (t.searchable && !best.searchable)) {
                    best = t;
                }
            }
        }
        TypeInfo found = best != null ? best : largest;
        if (found == null) {
            throw newException("The " + getProductName() + " database has no data type for '" + systemDataType + "'.");
        }
        return found;
    }

    /**
     * The declaration of a column of the type as {declaration, size, scale}. The size is MAX when
     * the length is larger than the type holds and the type takes a length; the default precision
     * and scale of the type fill in what the column does not give.
     */
    public static String[] formatTypeSpec(TypeInfo type, int length, int precision, int scale) {
        String format = type.createFormat == null ? type.typeName : type.createFormat;
        String size = "";
        String scaleText = "";
        if (type.createParams != null) {
            int wanted = length > 0 ? length : precision;
            if (wanted <= 0 && type.defaultPrecision != null) {
                size = type.defaultPrecision;
            } else if (wanted > type.precision && type.precision > 0 && type.createParams.indexOf(',') < 0) {
                size = "MAX";
            } else if (wanted > 0) {
                size = String.valueOf(type.precision > 0 ? Math.min(wanted, type.precision) : wanted);
            }
            if (type.createParams.indexOf(',') >= 0) {
                scaleText = scale >= 0 ? String.valueOf(scale) : (type.defaultScale == null ? "0" : type.defaultScale);
            }
        }
        String declaration = MessageFormat.format(format.replace("'", "''"), size, scaleText);
        if (size.length() == 0 && declaration.endsWith("()")) {
            declaration = declaration.substring(0, declaration.length() - 2);
        }
        return new String[] { declaration, size, scaleText };
    }

    /**
     * For each target column, the index of the source column with the same name, or -1.
     */
    public Integer[] mapColumnIndexes(ColumnMetadata[] source, ColumnMetadata[] target, BulkOptions options) throws Exception {
        Integer[] result = new Integer[target.length];
        for (int i = 0; i < target.length; i++) {
            String name = target[i].getRemarks() != null ? target[i].getRemarks() : target[i].getColumnName();
            result[i] = Integer.valueOf(ColumnUtils.indexOfColumn(source, name, options.caseSensitive));
        }
        return result;
    }

    /**
     * "true" when columns of the type can be used in a WHERE clause, "false" for the long text
     * and binary types that the target cannot compare.
     */
    protected String getSearchable(int sqlType, String typeName) {
        switch (sqlType) {
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.LONGVARBINARY:
            case Types.CLOB:
            case Types.NCLOB:
            case Types.BLOB:
                return "false";
            default:
                return "true";
        }
    }

    // ---------------------------------------------------------------- bulk table work

    /**
     * Brings the table in line with the result and writes its rows, through the schema syncer.
     */
    public AlterTableResult alterTable(ColumnAlterSpec source, TableName table, BulkOptions options) throws Exception {
        if (this.schemaSyncer == null) {
            this.schemaSyncer = createSchemaSyncer();
        }
        return this.schemaSyncer.alterTable(source, table, options);
    }

    /**
     * Creates a table with the columns of the source, dropping an existing one first if asked.
     */
    public TableName createTempTable(TableName source, TableName temp, boolean dropExisting, BulkOptions options)
            throws Exception {
        TableName table = new TableName(normalizeName(temp.getCatalog()), normalizeName(temp.getSchema()),
                normalizeName(temp.getName()));
        if (dropExisting && ColumnUtils.tableExists(this, table)) {
            ColumnUtils.dropTable(this, table);
        }
        ColumnMetadata[] columns = getColumns(source.getCatalog(), source.getSchema(), source.getName(), null);
        if (columns == null || columns.length == 0) {
            throw newException("The table '" + source.getFullName() + "' has no columns.");
        }
        ColumnUtils.createTable(this, table, columns, null, null, options);
        return table;
    }

    /**
     * Makes way for a temp table of the name: drops a table of that name when there is one.
     * queryBased tells that the table will be filled from a query.
     */
    public void createTempTable(TableName table, boolean queryBased) throws Exception {
        if (ColumnUtils.tableExists(this, table)) {
            ColumnUtils.dropTable(this, table);
        }
    }

    /**
     * Creates the table from the rows of the query: CREATE [TEMP] TABLE name AS query. keyColumns
     * is the comma separated list of the key columns, for targets that declare them.
     */
    public void createTempTableAs(TableName table, String query, String keyColumns, boolean temporary) throws Exception {
        String keyword = getTempTableKeyword(temporary);
        String sql = "CREATE " + (StringUtils.isNullOrEmpty(keyword) ? "" : keyword + " ") + "TABLE "
                + quoteTableName(table) + " AS " + query;
        execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
    }

    /**
     * Drops the table when it exists; allowReplacing tells that a table of that name may be made
     * again afterwards.
     */
    public void resetTable(TableName table, boolean allowReplacing) throws Exception {
        if (ColumnUtils.tableExists(this, table)) {
            ColumnUtils.dropTable(this, table);
        }
    }

    /**
     * A name made from the parts that fits in the target's name length: the parts joined with _,
     * or their hash when that is too long.
     */
    protected String buildUniqueName(String catalog, String schema, String table) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { catalog, schema, table }) {
            if (!StringUtils.isNullOrEmpty(part)) {
                sb.append(sb.length() > 0 ? "_" : "").append(part);
            }
        }
        String name = sb.toString().replaceAll("[^A-Za-z0-9_]", "_");
        if (this.maxNameLength > 0 && name.length() > this.maxNameLength / 2) {
            name = Integer.toHexString(sb.toString().hashCode());
        }
        return name;
    }

    /**
     * Creates an empty work table with the key columns of the table, for the keys of deleted rows.
     */
    public TableName createTempDeleteTable(TableName table, String columnName, ArrayList<String> keyColumns) throws Exception {
        TableName work = new TableName(table.getCatalog(), table.getSchema(),
                "t_temp_delete_" + buildUniqueName(table.getCatalog(), table.getSchema(), table.getName()));
        resetTable(work, true);
        StringBuilder keys = new StringBuilder();
        for (String key : keyColumns) {
            keys.append(keys.length() > 0 ? ", " : "").append(quoteIdentifier(key));
        }
        createTempTableAs(work, "SELECT " + keys + " FROM " + quoteTableName(table) + " WHERE 1 = 0", keys.toString(), false);
        return work;
    }

    /**
     * The UPDATE that sets the flag column of the rows whose keys are in the deleted table.
     */
    public String buildMarkDeletedSql(TableName table, String flagColumn, String deletedTableName, ArrayList<String> keyColumns)
            throws Exception {
        String target = quoteTableName(table);
        StringBuilder sb = new StringBuilder("UPDATE ").append(target).append(" SET ").append(quoteIdentifier(flagColumn))
                .append(" = 1 WHERE EXISTS (SELECT 1 FROM ").append(deletedTableName).append(" DR WHERE ");
        for (int i = 0; i < keyColumns.size(); i++) {
            String key = quoteIdentifier(keyColumns.get(i));
            sb.append(i > 0 ? " AND " : "").append(target).append('.').append(key).append(" = DR.").append(key);
        }
        return sb.append(')').toString();
    }

    /**
     * Creates the table: CREATE [TEMP] TABLE name (columns[, PRIMARY KEY (keyColumns)]), with the
     * column definitions written as the target takes them.
     */
    public void createTable(TableName table, String columns, String keyColumns, boolean temporary) throws Exception {
        String keyword = getTempTableKeyword(temporary);
        StringBuilder sql = new StringBuilder("CREATE ");
        if (!StringUtils.isNullOrEmpty(keyword)) {
            sql.append(keyword).append(' ');
        }
        sql.append("TABLE ").append(quoteTableName(table)).append(" (").append(columns);
        if (!StringUtils.isNullOrEmpty(keyColumns)) {
            sql.append(", PRIMARY KEY (").append(keyColumns).append(')');
        }
        sql.append(')');
        execute(new ProtocolRequest(new QueryExpression(sql.toString(), null, StatementType.UNKNOWN), 1), null, 0);
    }

    /**
     * The value as a SQL literal for a column of the java.sql.Types code: text quoted, booleans
     * as TRUE and FALSE, numbers as they are.
     */
    protected String formatLiteral(Object value, int sqlType, int scale) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /**
     * The filter of the columns that are read from the target's results; null keeps them all.
     */
    public ResultVisitor getColumnFilter() {
        return null;
    }

    /**
     * The table with its name parts as the target stores them; temp tells that it is a work
     * table.
     */
    public TableName adjustTableName(TableName table, boolean temp) {
        return new TableName(normalizeName(table.getCatalog()), normalizeName(table.getSchema()), normalizeName(table.getName()),
                table.getAlias());
    }

    /**
     * Locks the tables for the transaction; lockType 1 asks for a shared lock, any other an
     * exclusive one. Only targets with a LOCK statement can.
     */
    public void lockTables(List<TableName> tables, int lockType) throws Exception {
        throw new UnsupportedFeatureException("The " + getProductName() + " database has no table locks.");
    }

    /**
     * Binds one parameter of a procedure call: an output parameter (direction 2, 4 or 5) is
     * registered with its type, an input parameter is set.
     */
    protected void setParameter(PreparedStatement statement, int index, String prefix, int sqlType, Object value, int direction)
            throws Exception {
        if (direction != 1 && statement instanceof java.sql.CallableStatement) {
            ((java.sql.CallableStatement) statement).registerOutParameter(index, sqlType);
            if (direction != 2 && direction != 3) {
                return;
            }
        }
        if (value == null) {
            statement.setNull(index, sqlType);
        } else {
            statement.setObject(index, convertValue(value, sqlType, 0), sqlType);
        }
    }

    /**
     * The date value as the timestamp it stands for.
     */
    protected Object convertDateValue(DateValue value) {
        return value.toTimestamp();
    }

    /**
     * The parts of a JDBC URL jdbc:kind://host[:port][/database][?name=value&...] as settings
     * named host, port, database and the names of the query.
     */
    protected Hashtable parseUrl(String url) throws Exception {
        Hashtable result = new Hashtable();
        int at = url == null ? -1 : url.indexOf("://");
        if (at < 0) {
            throw newException("The URL '" + url + "' has no host.");
        }
        String rest = url.substring(at + 3);
        int query = rest.indexOf('?');
        if (query >= 0) {
            for (String pair : rest.substring(query + 1).split("[&;]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
                }
            }
            rest = rest.substring(0, query);
        }
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            result.put("database", rest.substring(slash + 1));
            rest = rest.substring(0, slash);
        }
        int colon = rest.lastIndexOf(':');
        if (colon >= 0) {
            result.put("port", rest.substring(colon + 1));
            rest = rest.substring(0, colon);
        }
        result.put("host", rest);
        return result;
    }

    /**
     * The catalog and the schema that the connection works in.
     */
    protected String[] getDefaultCatalogAndSchema() throws Exception {
        Connection c = getConnection();
        return new String[] { c.getCatalog(), c.getSchema() };
    }

    public String getDefaultSchema() throws Exception {
        return getDefaultCatalogAndSchema()[1];
    }

    /**
     * Writes the rows of the temp table into the table, updating the rows whose keys match.
     */
    public void mergeTempTable(TableName temp, TableName table, BulkOptions options) throws Exception {
        ColumnMetadata[] columns = getColumns(temp.getCatalog(), temp.getSchema(), temp.getName(), null);
        if (columns == null || columns.length == 0) {
            throw newException("The table '" + temp.getFullName() + "' has no columns.");
        }
        ColumnUtils.mergeTable(this, temp, columns, table, options);
    }

    /**
     * Writes the rows of the temp table that have a matching key into the table (an UPDATE from
     * the temp table).
     */
    public void applyChanges(TableName temp, TableName table, BulkOptions options) throws Exception {
        ColumnMetadata[] columns = getColumns(temp.getCatalog(), temp.getSchema(), temp.getName(), null);
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (ColumnMetadata column : columns) {
            if (ColumnUtils.isKeyColumn(column, options)) {
                keys.add(column.getColumnName());
            } else {
                values.add(column.getColumnName());
            }
        }
        if (keys.isEmpty() || values.isEmpty()) {
            throw newException("The table '" + table.getFullName() + "' has no key or no other columns to update.");
        }
        String target = quoteTableName(table);
        String source = quoteTableName(temp);
        StringBuilder sql = new StringBuilder("UPDATE ").append(target).append(" SET ");
        for (int i = 0; i < values.size(); i++) {
            String c = quoteIdentifier(values.get(i));
            sql.append(i > 0 ? ", " : "").append(c).append(" = (SELECT ").append(source).append('.').append(c)
                    .append(" FROM ").append(source).append(" WHERE ").append(keyMatch(keys, source, target)).append(')');
        }
        sql.append(" WHERE EXISTS (SELECT 1 FROM ").append(source).append(" WHERE ").append(keyMatch(keys, source, target))
                .append(')');
        execute(new ProtocolRequest(new QueryExpression(sql.toString(), null, StatementType.UNKNOWN), 1), null, 0);
    }

    private String keyMatch(List<String> keys, String source, String target) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String k = quoteIdentifier(key);
            sb.append(sb.length() > 0 ? " AND " : "").append(source).append('.').append(k).append(" = ").append(target)
                    .append('.').append(k);
        }
        return sb.toString();
    }

    /**
     * Closes the history rows of the table whose key is in the source and adds the source rows.
     */
    public void syncHistoryTable(TableName source, TableName table, BulkOptions options) throws Exception {
        mergeTempTable(source, table, options);
    }

    // ---------------------------------------------------------------- table to table transfer

    /**
     * Inserts every row of the source table into the target table.
     */
    public void insertAll(TableName source, TableName target, BulkOptions options) throws Exception {
        ColumnUtils.copyTableData(this, source, target);
    }

    /**
     * Merges every row of the source table into the target table by the key columns.
     */
    public void mergeAll(TableName source, TableName target, BulkOptions options) throws Exception {
        mergeTempTable(source, target, options);
    }

    /**
     * Deletes the rows of the target table whose keys are in the source table.
     */
    public void deleteAll(TableName source, TableName target, BulkOptions options) throws Exception {
        deleteMatching(source, getColumns(source.getCatalog(), source.getSchema(), source.getName(), null), null, target, options);
    }

    /**
     * Merges the rows of the source table that are newer than the target's (see newerRows) into
     * the target table by the key columns, through a table of those rows.
     */
    public void mergeByColumn(TableName source, ColumnMetadata[] columns, String tokenColumn, TableName target, BulkOptions options)
            throws Exception {
        TableName temp = new TableName(target.getCatalog(), target.getSchema(), target.getName() + "_cdc");
        createTempTable(temp, true);
        createTempTableAs(temp, "SELECT * FROM " + quoteTableName(source) + " S WHERE " + newerRows(target, tokenColumn), null, false);
        try {
            ColumnUtils.mergeTable(this, temp, columns, target, options);
        } finally {
            ColumnUtils.dropTable(this, temp);
        }
    }

    /**
     * Deletes the rows of the target table whose keys are in the newer rows of the source table.
     */
    public void deleteByColumn(TableName source, ColumnMetadata[] columns, String tokenColumn, TableName target, BulkOptions options)
            throws Exception {
        deleteMatching(source, columns, newerRows(target, tokenColumn), target, options);
    }

    /**
     * Inserts the newer rows of the source table whose keys are not in the target table.
     */
    public void insertByColumn(TableName source, ColumnMetadata[] columns, String tokenColumn, TableName target, BulkOptions options)
            throws Exception {
        List<String> keys = new ArrayList<String>();
        StringBuilder names = new StringBuilder();
        for (ColumnMetadata column : columns) {
            if (ColumnUtils.isKeyColumn(column, options)) {
                keys.add(column.getColumnName());
            }
            names.append(names.length() > 0 ? ", " : "").append(quoteIdentifier(column.getColumnName()));
        }
        String sql = "INSERT INTO " + quoteTableName(target) + " (" + names + ") SELECT " + names + " FROM " + quoteTableName(source)
                + " S WHERE " + newerRows(target, tokenColumn);
        if (!keys.isEmpty()) {
            sql += " AND NOT EXISTS (SELECT 1 FROM " + quoteTableName(target) + " D WHERE " + keyMatch(keys, "S", "D") + ")";
        }
        execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
    }

    /**
     * The condition on the source rows (alias S) whose token column is above the largest value of
     * the target table, or every row when the target is empty.
     */
    private String newerRows(TableName target, String tokenColumn) throws Exception {
        String token = quoteIdentifier(tokenColumn);
        String table = quoteTableName(target);
        return "(NOT EXISTS (SELECT 1 FROM " + table + ") OR S." + token + " > (SELECT MAX(" + token + ") FROM " + table + "))";
    }

    private void deleteMatching(TableName source, ColumnMetadata[] columns, String filter, TableName target, BulkOptions options)
            throws Exception {
        List<String> keys = new ArrayList<String>();
        for (ColumnMetadata column : columns) {
            if (ColumnUtils.isKeyColumn(column, options)) {
                keys.add(column.getColumnName());
            }
        }
        if (keys.isEmpty()) {
            throw newException("The table '" + source.getFullName() + "' has no key columns.");
        }
        String table = quoteTableName(target);
        String sql = "DELETE FROM " + table + " WHERE EXISTS (SELECT 1 FROM " + quoteTableName(source) + " S WHERE "
                + keyMatch(keys, "S", table) + (filter == null ? "" : " AND " + filter) + ")";
        execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
    }

    /**
     * The INSERT statement for the columns that the indices pick (-1 skips a column).
     */
    public PreparedStatement prepareUpsert(TableName table, ColumnMetadata[] columns, Integer[] indices) throws Exception {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] == null || indices[i].intValue() == -1) {
                continue;
            }
            names.append(names.length() > 0 ? ", " : "").append(quoteIdentifier(columns[indices[i].intValue()].getColumnName()));
            marks.append(marks.length() > 0 ? ", " : "").append('?');
        }
        return getConnection().prepareStatement("INSERT INTO " + quoteTableName(table) + " (" + names + ") VALUES (" + marks + ")");
    }

    /**
     * Binds the row values, each fitted by the row converter.
     */
    public void setParameters(PreparedStatement ps, Object[] values) throws Exception {
        RowConverter converter = getRowConverter();
        ParameterMetaData meta = ps.getParameterMetaData();
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (converter != null) {
                int type;
                try {
                    type = meta.getParameterType(i + 1);
                } catch (Exception e) {
                    type = Types.OTHER;
                }
                value = converter.convertValue(value, type);
            }
            ps.setObject(i + 1, value);
        }
    }

    /**
     * The value fitted to a column of the java.sql.Types code before it is written.
     */
    public Object convertValue(Object value, int sqlType, int size) throws Exception {
        if (value instanceof String && size > 0 && (sqlType == Types.CHAR || sqlType == Types.VARCHAR)
                && ((String) value).length() > size) {
            throw new ValueRangeException("Value [" + value + "] is longer than the " + size + " characters of its column.");
        }
        return value;
    }

    /**
     * The java.sql.Types code that the target stores a column of the driver's code as.
     */
    protected int mapColumnType(int sqlType) {
        return sqlType;
    }

    /**
     * The java.sql.Types code that a value of the code is written to the target as.
     */
    protected int toNativeType(int sqlType) {
        return sqlType;
    }

    /**
     * Applies the options of the connection to a statement before it runs.
     */
    public void configureStatement(Statement statement, int resultType) throws Exception {
        Object timeout = this.options.get("timeout");
        if (timeout instanceof Integer && ((Integer) timeout).intValue() > 0) {
            statement.setQueryTimeout(((Integer) timeout).intValue());
        }
    }

    /**
     * The query for the largest value of the column in the table.
     */
    protected String buildMaxQuery(String column, String catalog, String schema, String table) throws Exception {
        return "SELECT MAX(" + quoteIdentifier(column) + ") FROM " + quoteTableName(new TableName(catalog, schema, table));
    }

    /**
     * The version of the database server, from the driver.
     */
    public DatabaseVersion getServerVersion() throws Exception {
        if (this.cachedVersion == null) {
            DatabaseMetaData md = getConnection().getMetaData();
            this.cachedVersion = new DatabaseVersion(md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion());
        }
        return this.cachedVersion;
    }

    /**
     * The table with its name cut to the length.
     */
    public TableName limitTableName(TableName table, int maxLength) {
        String name = limitName(table.getName(), maxLength);
        return name == null || name.equals(table.getName()) ? table
                : new TableName(table.getCatalog(), table.getSchema(), name, table.getAlias());
    }

    /**
     * The table of the select item at the position, or null when the item is no column of a table.
     */
    protected TableName getTableForColumn(JoinQueryExpression statement, int index) {
        if (statement == null || statement.getColumns() == null || index >= statement.getColumns().size()) {
            return null;
        }
        ColumnExpression column = statement.getColumns().get(index);
        TableName table = column.getTable();
        return table != null ? table : statement.getTable();
    }

    /**
     * True when the target takes every statement that the mask names: 1 CREATE, 2 DROP, 4 ALTER
     * (rename), 8 UPDATE, 16 MERGE.
     */
    public boolean hasCapability(int mask) {
        String[] commands = { "CREATE", "DROP", "ALTER", "UPDATE", "MERGE" };
        DriverCapabilities caps = getCapabilities();
        for (int bit = 0; bit < commands.length; bit++) {
            if ((mask & (1 << bit)) != 0 && !caps.supportsCommand(commands[bit])) {
                return false;
            }
        }
        return true;
    }

    public boolean supportsMerge() {
        return getCapabilities().supportsMerge || hasCapability(16);
    }

    /**
     * The URL without the first of the prefixes it starts with; an error when it starts with none.
     */
    protected String stripUrlPrefix(String url, String[] prefixes) throws Exception {
        if (url != null) {
            for (String prefix : prefixes) {
                if (url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                    return url.substring(prefix.length());
                }
            }
        }
        throw newException("The URL '" + url + "' is not a URL of " + getProductName() + ".");
    }

    /**
     * Called before rows are written into the table; adapters that must prepare the table do it
     * here.
     */
    public void preWrite(TableName table) throws Exception {
        log("Writing into " + quoteTableName(table), 5);
    }

    /**
     * Called after rows were written into the table.
     */
    public void postWrite(TableName table) throws Exception {
        log("Written into " + quoteTableName(table), 5);
    }

    /**
     * The reader of the changes of the source for replication.
     */
    public RequestExecutor getRequestExecutor(boolean convertTypes, boolean discardErrors, boolean isUpdate) {
        throw new UnsupportedOperationException("The " + getProductName() + " database has no change reader.");
    }

    /**
     * The JDBC call of a stored procedure with a marker for each parameter.
     */
    protected String buildCallStatement(String procedure, EmptyList params) {
        StringBuilder sb = new StringBuilder("{call ").append(procedure).append('(');
        int n = params == null ? 0 : params.size();
        for (int i = 0; i < n; i++) {
            sb.append(i > 0 ? ", ?" : "?");
        }
        return sb.append(")}").toString();
    }

    /**
     * The word that makes a table temporary in CREATE TABLE.
     */
    public String getTempTableKeyword(boolean temporary) throws Exception {
        return temporary ? "TEMPORARY" : "";
    }

    /**
     * Logs the message under the category.
     */
    public void log(int level, LogCategory category, String format, Object[] args) {
        log(level, "[" + category + "] " + format, args);
    }

    // ---------------------------------------------------------------- results

    /**
     * A statement to run, with its parameters.
     */
    private final class JdbcSession implements ConnectionSession {
        private ProtocolRequest request;
        private EmptyList options = new EmptyList();
        private boolean closed;
        private final Hashtable<String, String> properties = new Hashtable<String, String>();

        JdbcSession(ProtocolRequest request) {
            this.request = request;
        }

        public MetadataSource getSession() {
            return BaseJdbcDriver.this.config;
        }

        public int getIsolationLevel() {
            try {
                return BaseJdbcDriver.this.connection.getTransactionIsolation();
            } catch (Exception e) {
                return Connection.TRANSACTION_NONE;
            }
        }

        public void setIsolationLevel(int level) {
            try {
                BaseJdbcDriver.this.connection.setTransactionIsolation(level);
            } catch (Exception e) {
                log("Unable to set the isolation level: " + StringUtils.getErrorMessage(e), 2);
            }
        }

        public boolean isAutoCommit() {
            try {
                return BaseJdbcDriver.this.isAutoCommit();
            } catch (Exception e) {
                return true;
            }
        }

        public void setAutoCommit(boolean autoCommit) {
            try {
                BaseJdbcDriver.this.setAutoCommit(autoCommit);
            } catch (Exception e) {
                log("Unable to set the auto-commit mode: " + StringUtils.getErrorMessage(e), 2);
            }
        }

        public ProtocolRequest getRequest() {
            return this.request;
        }

        public void setRequest(ProtocolRequest request) {
            this.request = request;
        }

        public EmptyList getOptions() {
            return this.options;
        }

        public void setOptions(EmptyList options) {
            this.options = options;
        }

        public void close() {
            this.closed = true;
        }

        public boolean isClosed() {
            return this.closed;
        }

        public void setProperty(String name, String value) {
            this.properties.put(name, value);
        }
    }

    /**
     * The rows of a JDBC result, read forward.
     */
    private final class JdbcResultCursor implements ColumnAlterSpec {
        private final Statement statement;
        private final ResultSet resultSet;
        private final ColumnMetadata[] columns;
        private Consumer listener;

        JdbcResultCursor(Statement statement, ResultSet resultSet, List<ColumnInfo5> columns) {
            this.statement = statement;
            this.resultSet = resultSet;
            this.columns = columns.toArray(new ColumnMetadata[columns.size()]);
        }

        public boolean isScrollable() throws Exception {
            return this.resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY;
        }

        public boolean next() throws Exception {
            boolean more = this.resultSet.next();
            if (more && this.listener != null) {
                this.listener.accept(this);
            }
            return more;
        }

        public boolean move(int relative) throws Exception {
            if (relative == -1) {
                this.resultSet.beforeFirst();
                return true;
            }
            return this.resultSet.relative(relative);
        }

        public void close() throws Exception {
            try {
                this.resultSet.close();
            } finally {
                this.statement.close();
            }
        }

        public ColumnMetadata[] getColumns() {
            return this.columns;
        }

        public Object getValue(int column) throws Exception {
            return this.resultSet.getObject(column + 1);
        }

        public Object getValueAt(int column, int sqlType) throws Exception {
            return readValue(this.resultSet, column + 1, sqlType);
        }

        public int getColumnCount() {
            return this.columns.length;
        }

        public int getRowCount() throws Exception {
            return this.statement.getUpdateCount();
        }

        public void setListener(Consumer listener) {
            this.listener = listener;
        }
    }

    /**
     * The timestamp of the column (1-based) in the calendar's time zone (the JVM's when null).
     */
    protected Object readTimestamp(ResultSet resultSet, int index, Calendar calendar) throws Exception {
        return calendar == null ? resultSet.getTimestamp(index) : resultSet.getTimestamp(index, calendar);
    }

    /**
     * The value of the column (1-based) read as the java.sql.Types code says; null for SQL NULL.
     */
    protected Object readValue(ResultSet resultSet, int index, int sqlType) throws Exception {
        Object value;
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                value = resultSet.getBoolean(index);
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                value = resultSet.getInt(index);
                break;
            case Types.BIGINT:
                value = resultSet.getLong(index);
                break;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                value = resultSet.getDouble(index);
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                value = resultSet.getBigDecimal(index);
                break;
            case Types.DATE:
                value = resultSet.getDate(index);
                break;
            case Types.TIME:
                value = resultSet.getTime(index);
                break;
            case Types.TIMESTAMP:
                value = resultSet.getTimestamp(index);
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                value = resultSet.getBytes(index);
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
                value = resultSet.getString(index);
                break;
            default:
                value = resultSet.getObject(index);
                break;
        }
        return resultSet.wasNull() ? null : value;
    }
}
