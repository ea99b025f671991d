/*
 * The connection to the CRM service as the engine and the CRM operations use it: its settings
 * (the connection string properties), options, metadata, statements, transactions, session
 * stores and logger. The driver's connector implements it; this class adds what follows from the
 * settings alone: typed setting values, the option values by type, the log file and verbosity,
 * the timeout, query passthrough, and the table, view and column lists in their short forms.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class CoreConnection implements ClientConfig {
    /** The most rows a trial licence returns; -1 for no limit. */
    public int rowsLimit = -1;

    private static TokenStoreFactory tokenStore;

    /** Sets the store that keeps the OAuth tokens of all connections. */
    public static synchronized void setTokenStore(TokenStoreFactory store) {
        tokenStore = store;
    }

    /** The store of the OAuth tokens at OAuthSettingsLocation, as the token store factory gives it; null where it keeps none. */
    public SettingsStore getTokenStore() throws Exception {
        String location = getSetting("OAuthSettingsLocation");
        TokenStoreFactory factory = tokenStore == null ? new TokenStoreFactory() : tokenStore;
        return StringUtils.isNullOrEmpty(location) ? null : factory.createTokenStore(this, "OAuthSettings", location);
    }

    // Settings

    @Override
    public abstract void setSetting(String name, String value);

    @Override
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getSetting(name);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        value = value.trim();
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1")) {
            return true;
        }
        if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    @Override
    public int getInt(String name, int defaultValue) {
        String value = getSetting(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String getString(ProviderOption option, String defaultValue) {
        Object value = getValue(option);
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof String[]) {
            return String.join(",", (String[]) value);
        }
        return defaultValue;
    }

    @Override
    public String[] getStringArray(ProviderOption option, String[] defaultValue) {
        Object value = getValue(option);
        return value instanceof String[] ? (String[]) value : defaultValue;
    }

    @Override
    public boolean getBool(ProviderOption option, boolean defaultValue) {
        Object value = getValue(option);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : defaultValue;
    }

    @Override
    public int getIntValue(ProviderOption option, int defaultValue) {
        Object value = getValue(option);
        return value instanceof Integer ? ((Integer) value).intValue() : defaultValue;
    }

    @Override
    public CoreConnection getSecurityContext() {
        return this;
    }

    /** The Logfile setting, "" when none is set. */
    public String getLogFile() {
        String file = getSetting("Logfile");
        return file == null ? "" : file;
    }

    /** The Verbosity setting (1 by default). */
    public int getLogLevel() {
        return getInt("Verbosity", 1);
    }

    /** The Timeout setting in seconds (60 by default). */
    public int getTimeout() {
        return getInt("Timeout", 60);
    }

    public boolean isQueryPassthrough() {
        return getBoolean("QueryPassthrough", false);
    }

    /** Whether the provider allows an operation (a capability bit). */
    public abstract boolean supports(int capability);

    public abstract boolean isFastPathEnabled();

    public abstract boolean isKeepAlive();

    public abstract boolean isRetryOnCommonError();

    public abstract boolean isLenientQueryMode();

    public abstract boolean isQueryCheckDisabled();

    public abstract boolean isAnalyzeOnly();

    public abstract boolean isPrepareAlways();

    public abstract boolean isFeatureEnabled(String feature);

    // Connection state and transactions

    public abstract void connect() throws Exception;

    public abstract void close() throws Exception;

    public abstract boolean isConnected();

    public abstract void ping() throws Exception;

    public abstract String getPoolKey();

    public abstract String getCatalog();

    public abstract void setCatalog(String catalog) throws Exception;

    public abstract String getSchema();

    public abstract boolean getAutoCommit() throws Exception;

    public abstract void setAutoCommit(boolean autoCommit) throws Exception;

    public abstract void setTransactionIsolation(int level) throws Exception;

    public abstract void commit() throws Exception;

    public abstract void rollback() throws Exception;

    public abstract String getProviderName();

    public abstract String getProviderVersion();

    public abstract void setState(String id, int state);

    public abstract void reportError(Exception error, int status);

    /** Records a message (1 error, 2 warning) for the JDBC warnings of the connection. */
    public abstract void addMessage(String message, int level);

    /** The connection settings as a property bag. */
    public abstract ConnectionProperties2 getProperties();

    public abstract String getCookie(String name);

    public abstract List<String> getCookieNames();

    // Metadata

    /** The tables and views whose type is one of the given ones. */
    public abstract TableInfo[] getTableInfos(String catalog, String schema, String table, String[] types,
            MetadataOptions options) throws Exception;

    public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
        return getTableInfos(catalog, schema, table, new String[] { "TABLE" }, new MetadataOptions());
    }

    public TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
        return getTableInfos(catalog, schema, table, new String[] { "VIEW" }, new MetadataOptions());
    }

    /** The value of a provider option as text, or null when it is not set. */
    public String getOption(ProviderOption option) {
        return getString(option, null);
    }

    /** The engine that runs statements on the session's own tables. */
    public ExecutionEngine getExecutionEngine() {
        return new ExecutionEngine(this);
    }

    /** The hints for running a statement: the capabilities its table declares. */
    public String[] getQueryHints(JoinQueryExpression statement) {
        return statement == null ? null : getTableCapabilities(statement.getTableName());
    }

    /** The capabilities a table declares in its Capabilities attribute (a comma-separated list), or null. */
    public String[] getTableCapabilities(String table) {
        try {
            TableInfo[] tables = getTables(null, null, table);
            String value = tables != null && tables.length > 0 ? tables[0].getAttribute("Capabilities") : null;
            return value == null ? null : value.trim().split("\\s*,\\s*");
        } catch (Exception e) {
            return null;
        }
    }

    public abstract ColumnMetadata[] getColumns(String catalog, String schema, String table, MetadataOptions options)
            throws Exception;

    public ColumnMetadata[] getColumns(String catalog, String schema, String table) throws Exception {
        return getColumns(catalog, schema, table, new MetadataOptions());
    }

    /** The columns of the matching tables; with a column name only the columns of that name. */
    public ColumnMetadata[] getColumnMetadata(String catalog, String schema, String table, String column,
            MetadataOptions options) throws Exception {
        ColumnMetadata[] columns = getColumns(catalog, schema, table, options);
        if (column == null || columns == null) {
            return columns;
        }
        List<ColumnMetadata> matching = new ArrayList<ColumnMetadata>();
        for (ColumnMetadata candidate : columns) {
            if (column.equalsIgnoreCase(candidate.getColumnName())) {
                matching.add(candidate);
            }
        }
        return matching.toArray(new ColumnMetadata[matching.size()]);
    }

    public abstract CatalogInfo[] getCatalogs() throws Exception;

    public List<String> getCatalogNames() {
        List<String> names = new ArrayList<String>();
        try {
            CatalogInfo[] catalogs = getCatalogs();
            if (catalogs != null) {
                for (CatalogInfo catalog : catalogs) {
                    names.add(catalog.getName());
                }
            }
        } catch (Exception e) {
            logEvent(1, LogCategory.ERROR, "Listing the catalogs failed: {0}", e.getMessage());
        }
        return names;
    }

    public abstract StringRecord[] getSchemas(String catalog) throws Exception;

    public abstract ConnectionSettings4[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    public abstract ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure)
            throws Exception;

    public abstract ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    public abstract IndexColumn[] getForeignKeys(String catalog, String schema, String table) throws Exception;

    public abstract IndexInfo[] getIndexInfo(String catalog, String schema, String table, IndexQueryOptions options)
            throws Exception;

    public abstract ColumnPrivilege[] lookupPrivileges(String catalog, String table, String column,
            boolean grantable) throws Exception;

    public abstract CallableInfo describeParameters(String catalog, String schema, String query) throws Exception;

    /** Which table types are tables and which are views. */
    public abstract NameListProvider getNameLists();

    /** The CRM entity records that match. */
    public abstract MetadataRecordSet retrieveEntity(String catalog, String schema, String table)
            throws ConnectorException2;

    /** The views (the saved queries) that match; withTables: the tables too. */
    public abstract MetadataRecordSet getViews(String catalog, String schema, String table, boolean withTables)
            throws ConnectorException2;

    public abstract MetadataRecordSet getSavedQueries(String catalog, String schema, String table)
            throws ConnectorException2;

    /** The columns of a CRM entity. */
    public abstract ColumnFilter getColumnFilter(String catalog, String schema, String table)
            throws ConnectorException2;

    public abstract ColumnFilter retrieveColumnSet(String catalog, String schema, String table, boolean refresh)
            throws ConnectorException2;

    /** The columns of every table of the query, by table name. */
    public abstract Hashtable<String, ColumnFilter> loadTableMetadata(QueryExpressionNode query)
            throws ConnectorException2;

    /** The relationship XML of the joins of the query. */
    public abstract String getJoinAttributes(QueryExpression2 query) throws ConnectorException2;

    public abstract void reloadMetadata() throws ConnectorException2;

    /** The views of the UserDefinedViews file (names and queries by index), or null when it is not set. */
    public abstract ViewListLoader getUserViews() throws Exception;

    /** The schema that the user-defined views are listed and queried under: UserViewsSchemaName, else the connection's. */
    public String getUserViewsSchema() {
        return StringUtils.defaultIfEmpty(getSetting("UserViewsSchemaName"), getSchema());
    }

    /** Where the schema files are kept: the Location setting, else its default. */
    public abstract String getDefaultLocation();

    // Statements and sessions

    public abstract ColumnDescriptorFactory getStatementFactory();

    public abstract BatchUpdateHandler createBatchHandler(JoinQueryExpression query) throws Exception;

    public abstract GeneratedKeyInfo getGeneratedKeyInfo();

    /** Keeps what the last insert generated. */
    public abstract void setGeneratedKeyInfo(GeneratedKeyInfo info);

    public abstract void releaseResults() throws Exception;

    public abstract MetadataConnection getConnectionChain();

    public abstract ValueResolver getResolver();

    public abstract FieldResolver getFieldResolver();

    public abstract RowSizer getRowSizer();

    public abstract SessionStore getSessionStore();

    public abstract KeyedStore getStore();

    public abstract CompileOperation getCompileOperation();

    public abstract FunctionRegistry getDialect();

    /** The source name the connection's log entries carry. */
    public abstract String getLogContext();
}
