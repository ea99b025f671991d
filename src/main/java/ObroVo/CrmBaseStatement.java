/*
 * The base of the engine's statements. A statement holds its connection, its parsed query, its
 * parameters and the request it has prepared on the connection's metadata connection. prepare
 * runs once (initialize, loadOptions, validate, checkReadOnly); execute binds the parameters,
 * prepares when needed, creates the result through the statement's createResult and hands it to
 * processResult, then finishExecute and cleanupAfterExecute run. The mode is the request type of
 * the ProtocolRequest (2 asks for the result columns only); maxRows holds the flags that the requests
 * run with (QueryModeFlags, 0 for none); the engine applies the MaxRows setting to a query (ExecModel).
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CrmBaseStatement {
    protected CoreConnection connection;
    protected QueryExpression statement;
    protected TableName tableName;
    protected EmptyList parameters = new EmptyList();
    /** 1 for SQL text, 4 for a stored procedure call. */
    public int commandType = 1;
    protected int mode = 1;
    protected int maxRows = 0;
    protected int queryTimeout;
    /** Checks the provider's capabilities before running. */
    protected boolean restricted = true;
    protected boolean executing;
    protected boolean prepared;
    protected boolean cancelled;
    /** The request of the statement's query, made when the statement is initialized. */
    protected ProtocolRequest request;
    /** The request prepared on the metadata connection. */
    protected ConnectionSession preparedRequest;
    protected ColumnAlterSpec currentResult;
    protected ColumnMetadata[] resultColumns;
    /** The settings the statement reads from its connection. */
    protected StatementSettings settings;
    /** The plan of the statement's query, when it has been planned. */
    protected QueryPlan preparedPlan;
    /** The tables the statement reads, by lower-case name, with their columns. */
    protected Hashtable<String, ColumnFilter> tableMap = new Hashtable<String, ColumnFilter>();
    /** Whether the #TEMP table that a statement reads its rows from is dropped after it ran. */
    protected boolean cleanupTempTable = true;
    /** Whether writes into views are refused (unless the provider allows them). */
    protected boolean checkViews = true;
    /** Whether the provider's permission for the statement's operation is checked. */
    protected boolean checkPermissions = true;
    /** The text and type of the statement, when they are set apart from its query (a sequence's current statement). */
    protected String statementText;
    protected StatementType statementType;

    /** When the last execution started (milliseconds). */
    protected long started;

    public void setConnection(CoreConnection connection) {
        this.connection = connection;
        this.settings = connection == null ? null : new StatementSettings(connection);
    }

    protected void setPlan(QueryPlan plan) {
        this.preparedPlan = plan;
    }

    public CoreConnection getConnection() {
        return this.connection;
    }

    public void setQuery(QueryExpression query) {
        this.statement = query;
        this.tableName = null;
        this.prepared = false;
    }

    public QueryExpression getQuery() {
        return this.statement;
    }

    public String getStatementText() {
        if (this.statementText != null) {
            return this.statementText;
        }
        return this.statement == null ? null : this.statement.getText();
    }

    public StatementType getStatementType() {
        if (this.statementType != null) {
            return this.statementType;
        }
        return this.statement == null ? null : this.statement.getType();
    }

    public void setParameters(EmptyList parameters) {
        this.parameters = parameters == null ? new EmptyList() : parameters;
    }

    public EmptyList getParameters() {
        return this.parameters;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    /** Statement flags: 2 defers the prepare to the first execute. */
    public int getFlags() {
        return 0;
    }

    /** Whether JDBC escape sequences are processed (the EscapedSQL setting). */
    public boolean isEscaped() {
        return this.connection == null || this.connection.getBoolean("EscapedSQL", true);
    }

    public void setQueryTimeout(int seconds) throws Exception {
        this.queryTimeout = seconds;
        if (this.connection != null) {
            getMetadataConnection().setTimeout(seconds > 0 ? seconds : this.connection.getTimeout());
        }
    }

    /** Stops the statement: the current result is closed and no further rows are read. */
    public void cancel() throws Exception {
        this.cancelled = true;
        ColumnAlterSpec result = this.currentResult;
        if (result != null) {
            this.currentResult = null;
            result.close();
        }
    }

    public void close() throws Exception {
        cancel();
        if (this.preparedRequest != null) {
            ConnectionSession request = this.preparedRequest;
            this.preparedRequest = null;
            try {
                if (this.connection != null) {
                    getMetadataConnection().release(request);
                }
            } finally {
                request.close();
            }
        }
        this.prepared = false;
    }

    /** The metadata connection the statement's requests run on. */
    protected MetadataConnection getMetadataConnection() {
        return this.connection.getConnectionChain();
    }

    /** Reads the schema through the statement's connection. */
    public SchemaSource getSchemaSource() {
        return new SecurityContextAdapter(this.connection);
    }

    /** The table the statement reads or writes. */
    protected TableName resolveTableName() {
        return this.statement == null ? null : this.statement.getTable();
    }

    /** The columns of the statement's table. */
    protected ColumnMetadata[] getColumnInfos(SchemaSource schemaSource) throws Exception {
        if (this.tableName == null) {
            this.tableName = resolveTableName();
        }
        if (this.tableName == null) {
            return new ColumnMetadata[0];
        }
        return schemaSource.getTables(this.tableName.getCatalog(), this.tableName.getSchema(), this.tableName.getName());
    }

    /** The columns of the last result the statement opened. */
    public ColumnMetadata[] getResultColumns() {
        return this.resultColumns;
    }

    /** The result columns and indexes the metadata connection reports for the prepared request. */
    public ColumnsAndIndexes getColumnsAndIndexes() throws Exception {
        if (!this.prepared) {
            prepare();
        }
        MetadataConnection metadata = getMetadataConnection();
        if (this.preparedRequest == null) {
            this.preparedRequest = createResult(metadata, new ProtocolRequest(this.statement, this.mode));
        }
        return metadata.execute(this.preparedRequest);
    }

    protected void prepare() throws Exception {
        if (this.connection == null) {
            throw Messages.create("CDataStatement", "The statement has no connection.", new Object[0]);
        }
        initialize();
        loadOptions();
        checkPrerequisites();
        validate();
        checkReadOnly();
        this.prepared = true;
    }

    /** Resolves the statement's table. */
    protected void initialize() throws Exception {
        this.cancelled = false;
        if (this.tableName == null) {
            this.tableName = resolveTableName();
        }
        this.request = new ProtocolRequest(this.statement, this.mode);
    }

    /** Reads the statement's settings from the connection; nothing by default. */
    public void loadOptions() {
    }

    /** Checks what the statement needs before it is validated; nothing by default. */
    protected void checkPrerequisites() throws Exception {
    }

    /** Checks that the statement names a table and that the table's columns can be read. */
    protected void checkTable() throws Exception {
        if (this.tableName == null) {
            this.tableName = resolveTableName();
        }
        if (this.tableName == null || StringUtils.isNullOrEmpty(this.tableName.getName())) {
            throw Messages.create("Statement", "The statement names no table.", new Object[0]);
        }
        getColumnInfos(getSchemaSource());
    }

    /** Whether the provider gives its own normalization options. */
    protected boolean useNormalizationOptions() {
        return this.settings.getOption(ProviderOption.NormalizationOptions) instanceof String[];
    }

    /** Normalizes a query with the given options against the statement's schema. */
    protected void applyNormalization(QueryExpression query, NormalizerOptions options) {
        QueryExpression.initialize(query, this.connection, getSchemaSource(), options);
    }

    /** Prepares a query that the statement built, with the connection's normalization options. */
    protected void prepareQuery(QueryExpression query) {
        QueryExpression.initialize(query, this.connection, getSchemaSource(), null);
    }

    /** The label of the requests the statement makes: the hints for its query, comma separated. */
    protected String getRequestOptions() {
        String[] hints = this.connection.getQueryHints(this.statement == null ? null : this.statement.getStatement());
        return hints == null ? null : String.join(",", hints);
    }

    /** Binds the statement's parameters to the placeholders of a query. */
    protected void bindStatement(QueryExpression query) {
        bindParameters(query, this.parameters, this.settings.getParameterStyle());
    }

    /**
     * Binds parameter values to the placeholders of a query: a named placeholder takes the value of
     * the same name (the marker prefix of the style, such as "@", left out on either side), a "?"
     * the next value in order.
     */
    protected void bindParameters(QueryExpression query, EmptyList values, String style) {
        int next = 0;
        for (ParameterInfo placeholder : query.getParameters()) {
            ValueFormatter2 value = null;
            if (placeholder.isNamed()) {
                String name = stripMarker(placeholder.getName(), style);
                for (ValueFormatter2 candidate : values) {
                    if (candidate != null && name.equalsIgnoreCase(stripMarker(candidate.getName(), style))) {
                        value = candidate;
                        break;
                    }
                }
            } else if (next < values.size()) {
                value = values.get(next++);
            }
            if (value != null) {
                placeholder.bind(new BoundParameter(value.getSqlType(), value.getValue(), ValueFormatter2.DEFAULT_FORMATS));
            }
        }
    }

    private static String stripMarker(String name, String style) {
        if (name == null) {
            return "";
        }
        String prefix = StringUtils.isNullOrEmpty(style) ? "@" : style.substring(0, 1);
        return name.startsWith(prefix) ? name.substring(prefix.length()) : name;
    }

    /** A new, empty cache of the column filters of the statement's tables, by lower-case table name. */
    protected Hashtable<String, ColumnFilter> createCache() {
        return new Hashtable<String, ColumnFilter>();
    }

    /** Puts the column filters of every table that the statement names into tableMap. */
    protected void fillCache() throws Exception {
        for (TableName table : TableCollector.collect(this.statement.getStatement())) {
            this.tableMap.putAll(buildColumnFilters(table.getCatalog(), table.getSchema(), table.getName(), null));
        }
    }

    /** The column filter of a table, read through the statement's schema source, by lower-case table name. */
    protected Hashtable<String, ColumnFilter> buildColumnFilters(String catalog, String schema, String table,
            ArrayList<ColumnDescriptor> optionalColumnInfo) throws Exception {
        Hashtable<String, ColumnFilter> result = new Hashtable<String, ColumnFilter>();
        if (!StringUtils.isNullOrEmpty(table)) {
            result.put(table.toLowerCase(), new ColumnFilter(getSchemaSource().getTables(catalog, schema, table)));
        }
        return result;
    }

    /** Whether the statement only reads: a SELECT. */
    public boolean isReadOnly() {
        return this.statement != null && this.statement.getType() == StatementType.SELECT;
    }

    /** The kind of system object the statement queries; -1 where it queries none. */
    public int getObjectType() {
        return -1;
    }

    /** The request type of the statement's requests. */
    protected int getStatementOptions() {
        return this.mode;
    }

    /** The flags (QueryModeFlags) of the statement's requests. */
    protected int getExecutionOptions() {
        return this.maxRows;
    }

    /** Checks that there is a query to run. */
    protected void validate() throws Exception {
        if (this.statement == null) {
            throw Messages.create("CDataStatement", "The statement has no query.", new Object[0]);
        }
    }

    /** A read-only connection runs SELECT queries only. */
    protected void checkReadOnly() throws Exception {
        if (this.restricted && this.connection.getBoolean("readonly", false)
                && this.statement.getType() != StatementType.SELECT) {
            throw Messages.create("ExecuteException", "The read-only data source supports only SELECT queries.",
                    new Object[0]);
        }
    }

    /** Gives the statement a last chance to rewrite its columns; true when it changed anything. */
    public boolean normalizeColumns() throws Exception {
        return false;
    }

    /** Prepares a request on the metadata connection. */
    protected ConnectionSession createResult(MetadataConnection metadata, ProtocolRequest request) throws Exception {
        return metadata.prepare(request);
    }

    /** Runs the statement's query as prepared on the metadata connection. */
    protected ColumnAlterSpec openResultSet() throws Exception {
        MetadataConnection metadata = getMetadataConnection();
        if (this.preparedRequest == null) {
            this.preparedRequest = createResult(metadata, new ProtocolRequest(this.statement, this.mode));
        }
        return metadata.executeQuery(this.preparedRequest, this.parameters, this.maxRows);
    }

    /** Reads what the statement needs from the connection's session before its result is made; nothing by default. */
    protected void fetchIdentity() throws Exception {
    }

    /** Creates the result of the statement. */
    protected abstract ColumnAlterSpec createResult() throws Exception;

    /** Post-processes the result before it is returned. */
    protected ColumnAlterSpec processResult(ColumnAlterSpec result) throws Exception {
        if (result != null) {
            this.resultColumns = result.getColumns();
        }
        return result;
    }

    /** Runs after each execution, whether it succeeded or not. */
    public void finishExecute() throws Exception {
        this.executing = false;
    }

    /** Releases what one execution held, after finishExecute. */
    protected void cleanupAfterExecute() throws Exception {
        if (this.cancelled && this.currentResult != null) {
            this.currentResult.close();
            this.currentResult = null;
        }
    }

    public ColumnAlterSpec execute(EmptyList parameters) throws Exception {
        if (parameters != null) {
            setParameters(parameters);
        }
        if (!this.prepared) {
            prepare();
        }
        this.executing = true;
        this.cancelled = false;
        this.started = System.currentTimeMillis();
        try {
            fetchIdentity();
            ColumnAlterSpec result = processResult(createResult());
            this.currentResult = result;
            return result;
        } catch (Exception e) {
            // a statement that fails leaves its error in the connection's log
            this.connection.reportError(e, 0);
            throw e;
        } finally {
            try {
                finishExecute();
            } finally {
                cleanupAfterExecute();
            }
        }
    }

    /**
     * Leaves the statistics of the last execution in the session table QueryStats that
     * sys_querystats lists: the statement, its type (a command's word), the rows it gave or changed and the
     * milliseconds since it started.
     */
    public void recordStats(long results) throws Exception {
        SessionStore store = this.connection.getSessionStore();
        TableName table = new TableName("QueryStats");
        if (!store.hasTable(table)) {
            store.createTable(table, new SqlMetadataDriver(this.connection).getColumns(null, null, "sys_querystats", null));
        }
        String mode = this.statement != null && this.statement.getStatement() instanceof SqlCommand
                ? ((SqlCommand) this.statement.getStatement()).getCommand() : String.valueOf(getStatementType());
        store.addRow(table, new Vector(Arrays.asList(getStatementText(), mode, results, System.currentTimeMillis() - this.started)));
    }

    /** Prepares the statement and its request on the metadata connection, and returns the request. */
    public ConnectionSession execute() throws Exception {
        if (!this.prepared) {
            prepare();
        }
        if (this.preparedRequest == null) {
            this.preparedRequest = createResult(getMetadataConnection(), new ProtocolRequest(this.statement, this.mode));
        }
        return this.preparedRequest;
    }

    /** Runs the statement with the parameters given by setParameters. */
    public ColumnAlterSpec executeQuery() throws Exception {
        return execute(this.parameters);
    }
}
