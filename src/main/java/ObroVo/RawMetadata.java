package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bottom of a connection's data access: it answers every request by running the scripts of
 * the driver. Tables come from sys_tables (ListTables) and from the table scripts (name.rsd,
 * embedded or in the connection's Location), their columns from sys_tablecolumns (ListColumns)
 * or from what the table script declares, procedures from the procedure scripts (name.rsb).
 * A query runs the table's script (sys_data.rsd for an entity) with the method of the statement
 * (SELECT: GET, INSERT and UPSERT: POST, UPDATE: MERGE, DELETE: DELETE, GETDELETED), with the
 * statement, its parameters and the connection as the objects of the operations; a procedure
 * call runs the procedure's script with its arguments as inputs. The service runs every request
 * on its own: there are no transactions.
 */
public class RawMetadata extends ReaderFactory implements MetadataConnection {
    private static final Pattern REFERENCE = Pattern.compile("\\[(.+?)\\]=\\[(.*?)\\]\\.\\[(.*?)\\]\\.\\[(.*?)\\]\\.\\[(.*?)\\]");
    private static final Pattern ENTITY = Pattern.compile("<entity\\s+name\\s*=\\s*[\"']([^\"']+)");

    private final MetadataSource source;
    private final MetadataConnection next;
    private OperationRunner runner = new OperationRunner();
    private int timeout;

    public RawMetadata(MetadataSource source, MetadataConnection next) {
        super(source instanceof ClientConfig ? (ClientConfig) source : null);
        this.source = source;
        this.next = next;
    }

    private CoreConnection connection() throws ConnectorException2 {
        if (!(this.source instanceof CoreConnection)) {
            throw new ConnectorException2("CoreException", "The data access has no CRM connection.");
        }
        return (CoreConnection) this.source;
    }

    // ---- scripts

    /** The script of a table: its own name.rsd when there is one, else sys_data.rsd. */
    private String tableScript(String table) throws ConnectorException2 {
        String own = locate(table + ".rsd");
        return own != null && !table.toLowerCase().startsWith("sys_") ? own : "sys_data.rsd";
    }

    /** The script file of that name: embedded, or in the connection's Location; null when none. */
    private String locate(String fileName) throws ConnectorException2 {
        if (ScriptCache.getDynamicsCrm().hasScript(fileName)) {
            return fileName;
        }
        String location = this.source instanceof CoreConnection ? ((CoreConnection) this.source).getDefaultLocation() : null;
        if (!StringUtils.isNullOrEmpty(location)) {
            java.io.File file = new java.io.File(location, fileName);
            if (file.isFile()) {
                return file.getPath();
            }
        }
        return null;
    }

    /** Runs a script and returns the rows it pushes. */
    private List<ConnectionProperties2> run(String scriptName, String method, String table, Hashtable arguments,
            QueryExpression query, EmptyList parameters, CallType type) throws ConnectorException2 {
        ScriptDefinition script = this.runner.findScript(scriptName);
        if (script == null) {
            throw new ConnectorException2("CoreException", "The script '" + scriptName + "' does not exist.");
        }
        final List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        Hashtable<String, Object> objects = new Hashtable<String, Object>();
        objects.put("connection", connection());
        if (query != null) {
            objects.put("query", query);
        }
        objects.put("parameters", parameters == null ? new EmptyList() : parameters);
        objects.put("timeout", Integer.valueOf(this.timeout));
        OperationCall call = new OperationCall(method, null, table, 0, scriptName, -1, type, arguments);
        CrmExecutor context = new CrmExecutor(this.runner, null, call, call.toInput(), objects, new ResponseCollector() {
            @Override
            public void collect(ConnectionProperties2 row) {
                rows.add(row);
            }
        });
        this.runner.run(context, script);
        return rows;
    }

    // ---- metadata

    @Override
    public MetadataConnection getDelegate() throws Exception {
        return this.next;
    }

    /** Whether the service answers: runs sys_connect, which signs in where the connection has no valid session. */
    @Override
    public boolean isConnected() throws Exception {
        List<ConnectionProperties2> rows = run("sys_connect.rsd", null, null, new Hashtable(), null, null, CallType.CALL_CONNECT);
        return !rows.isEmpty() && StringUtils.toBoolean(rows.get(0).getProperty("Success"), false);
    }

    /** The one catalog and schema: the data source, whose scripts ScriptCache holds (the connection asks here). */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        return new CatalogInfo[] { new CatalogInfo(ProductInfo.getValue("Datasource"), null) };
    }

    @Override
    public StringRecord[] getSchemas(String catalog) throws Exception {
        String schema = ProductInfo.getValue("Datasource");
        return new StringRecord[] { new StringRecord(schema, schema, null) };
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        Hashtable arguments = new Hashtable();
        if (types != null && types.length > 0) {
            List<String> typeList = new ArrayList<String>();
            for (String type : types) {
                typeList.add(type);
            }
            arguments.put("TableType", typeList);
        }
        CoreConnection connection = connection();
        List<TableInfo> tables = new ArrayList<TableInfo>();
        for (ConnectionProperties2 row : run("sys_tables.rsd", null, null, arguments, null, null, CallType.CALL_TABLE_META)) {
            String name = row.getProperty("TableName");
            if (name == null || (table != null && !name.equalsIgnoreCase(table))) {
                continue;
            }
            List<String> attributes = new ArrayList<String>();
            for (String attribute : row.getNames()) {
                attributes.add(attribute);
                attributes.add(row.getProperty(attribute));
            }
            tables.add(new TableInfo(connection.getCatalog(), connection.getSchema(), name,
                    StringUtils.defaultIfEmpty(row.getProperty("TableType"), "TABLE"), null, row.getProperty("Description"), false, attributes));
        }
        if (types == null || contains(types, "TABLE")) {
            // the embedded table scripts and those in the connection's Location
            List<String> scriptNames = new ArrayList<String>(java.util.Arrays.asList(ScriptCache.getDynamicsCrm().getScriptNames()));
            String location = connection.getDefaultLocation();
            java.io.File[] files = StringUtils.isNullOrEmpty(location) ? null : new java.io.File(location).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                scriptNames.add(files[i].getPath());
            }
            for (String scriptName : scriptNames) {
                String name = RsbUtils.nameOf(scriptName);
                if (scriptName.toUpperCase().endsWith(".RSD") && !name.toUpperCase().startsWith("SYS_")
                        && (table == null || name.equalsIgnoreCase(table))) {
                    ScriptDefinition script = this.runner.findScript(scriptName);
                    // a table that runs its own FetchXML says so, as a view does
                    String fetchXml = script.getSetValue(AttributeNames.fetchXml);
                    tables.add(new TableInfo(connection.getCatalog(), connection.getSchema(), script.getTitle(), "TABLE", null,
                            script.getDescription(), false, fetchXml == null ? null : java.util.Arrays.asList(AttributeNames.fetchXml, fetchXml)));
                }
            }
        }
        ViewListLoader views = types == null || contains(types, "VIEW") ? connection.getUserViews() : null;
        for (int i = 0; views != null && i < views.viewNames.length; i++) {
            if (table == null || views.viewNames[i].equalsIgnoreCase(table)) {
                tables.add(new TableInfo(connection.getCatalog(), connection.getUserViewsSchema(), views.viewNames[i], "VIEW", null,
                        null, true, null));
            }
        }
        return tables.toArray(new TableInfo[tables.size()]);
    }

    private static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (value.equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        CoreConnection connection = connection();
        List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        if (table == null) {
            for (String name : tablesOf(catalog, schema, null)) {
                java.util.Collections.addAll(columns, getColumns(catalog, schema, name, column));
            }
            return columns.toArray(new ColumnMetadata[columns.size()]);
        }
        String own = table.toLowerCase().startsWith("sys_") ? null : locate(table + ".rsd");
        // a user-defined view: the columns of its query's table that its select list names, in the views' schema
        QueryExpressionNode view = own == null ? userView(table) : null;
        List<ConnectionProperties2> rows;
        if (own != null) {
            rows = new ArrayList<ConnectionProperties2>();
            for (ConnectionProperties2 attr : this.runner.findScript(own).getColumns()) {
                ConnectionProperties2 row = new ConnectionProperties2();
                row.set("ColumnName", attr.getProperty("name"));
                row.set("DataTypeName", StringUtils.defaultIfEmpty(attr.getProperty("xs:type"), "string"));
                row.set("IsKey", attr.getProperty("key"));
                row.set("IsReadOnly", attr.getProperty("readonly"));
                row.set("IsNullable", attr.getProperty("isNullable"));
                row.set("ColumnSize", attr.getProperty("columnsize"));
                row.set("Description", StringUtils.defaultIfEmpty(attr.getProperty("description"), attr.getProperty("desc")));
                // the other: attributes (internalcolumnname, ...) as the column's properties, as ListColumns gives them
                for (String name : attr.getNames()) {
                    if (name.toLowerCase().startsWith("other:")) {
                        row.set(name.substring("other:".length()), attr.getProperty(name));
                    }
                }
                rows.add(row);
            }
        } else {
            String source = view == null ? table : view.getTable().getName();
            Hashtable arguments = new Hashtable();
            arguments.put("TableName", source);
            rows = run("sys_tablecolumns.rsd", null, source, arguments, null, null, CallType.CALL_TABLE_META);
            rows = view == null ? rows : viewColumns(view, rows);
        }
        for (ConnectionProperties2 row : rows) {
            String name = row.getProperty("ColumnName");
            if (name == null || (column != null && !name.equalsIgnoreCase(column))) {
                continue;
            }
            columns.add(toColumn(columns.size(), connection.getCatalog(), view == null ? connection.getSchema() : connection.getUserViewsSchema(), table, row));
        }
        return columns.toArray(new ColumnMetadata[columns.size()]);
    }

    /** The query of the user-defined view (UserDefinedViews) of that name over one table; null for any other table. */
    private QueryExpressionNode userView(String table) throws Exception {
        ViewListLoader views = connection().getUserViews();
        for (int i = 0; views != null && i < views.viewNames.length; i++) {
            if (views.viewNames[i].equalsIgnoreCase(table)) {
                QueryExpressionNode query = QueryExpression.parse(views.viewDefinitions[i]).getSelect();
                return query != null && query.getTable() != null && query.getTable().getName() != null ? query : null;
            }
        }
        return null;
    }

    /** The rows of the view's columns in the order of its select list, a column under its alias; * takes every column. */
    private static List<ConnectionProperties2> viewColumns(QueryExpressionNode view, List<ConnectionProperties2> tableRows) {
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (ColumnExpression item : view.getSelectList()) {
            for (ConnectionProperties2 row : tableRows) {
                if (item instanceof AllColumnsExpression) {
                    rows.add(row);
                } else if (item instanceof ColumnReference && item.matchesName(row.getProperty("ColumnName"))) {
                    row.set("ColumnName", item.getLabel());
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** A column of a ListColumns row; the other values of the row become its properties. */
    private static ColumnMetadata toColumn(int ordinal, String catalog, String schema, String table, ConnectionProperties2 row) {
        String typeName = StringUtils.defaultIfEmpty(row.getProperty("DataTypeName"), "string");
        int sqlType = ColumnTypeMapper.toSqlType(typeName);
        boolean key = StringUtils.toBoolean(row.getProperty("IsKey"), false);
        boolean readOnly = StringUtils.toBoolean(row.getProperty("IsReadOnly"), false);
        boolean nullable = StringUtils.toBoolean(row.getProperty("IsNullable"), !key);
        boolean generated = StringUtils.toBoolean(row.getProperty("IsDBGenerated"), false);
        boolean ownedByDb = StringUtils.toBoolean(row.getProperty("IsOwnedByDB"), false);
        int size = StringUtils.toInt(row.getProperty("ColumnSize"), sqlType == java.sql.Types.VARCHAR ? 2000 : 0);
        int precision = StringUtils.toInt(row.getProperty("NumericPrecision"), 0);
        int scale = StringUtils.toInt(row.getProperty("NumericScale"), 0);
        String description = row.getProperty("Description");
        Hashtable properties = new Hashtable();
        for (String name : row.getNames()) {
            String value = row.getProperty(name);
            if (value != null) {
                properties.put(name.toLowerCase(), value);
            }
        }
        // the flags of ColumnMetadata: IsDBGenerated, IsOwnedByDB, signed, IsNullable, IsReadOnly, IsKey, IsAutoIncrement
        return new ColumnMetadata(ordinal, catalog, schema, table, null, row.getProperty("ColumnName"), description,
                sqlType, 0, size, precision, scale, generated, ownedByDb, ColumnTypeMapper.isDecimalType(sqlType)
                        || ColumnTypeMapper.isIntegerType(sqlType), nullable, readOnly, key, false, description, null, properties);
    }

    /** The names of the tables that a table name stands for: a null name is every table (not the views). */
    private List<String> tablesOf(String catalog, String schema, String table) throws Exception {
        List<String> names = new ArrayList<String>();
        if (table != null) {
            names.add(table);
        } else {
            for (TableInfo info : getTables(catalog, schema, null, null)) {
                if (!"VIEW".equals(info.getTableType())) {
                    names.add(info.getName());
                }
            }
        }
        return names;
    }

    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        List<ColumnInfo3> keys = new ArrayList<ColumnInfo3>();
        for (String name : tablesOf(catalog, schema, table)) {
            int seq = 0;
            for (ColumnMetadata column : getColumns(catalog, schema, name, null)) {
                if (column.isCurrency()) {
                    keys.add(new ColumnInfo3(++seq, "PK_" + name, column.getCatalogName(), column.getSchemaName(), name,
                            column.getColumnName(), null));
                }
            }
        }
        return keys.toArray(new ColumnInfo3[keys.size()]);
    }

    /**
     * The references of the table's lookup columns ([column]=[catalog].[schema].[table].[column], one for each
     * target); the referenced table (a logical name) is named as getTables names it.
     */
    @Override
    public IndexColumn[] getForeignKeys(String catalog, String schema, String table, int strictness) throws Exception {
        List<IndexColumn> keys = new ArrayList<IndexColumn>();
        TableInfo[] tables = getTables(catalog, schema, null, null);
        for (ColumnMetadata column : getColumns(catalog, schema, table, null)) {
            String references = column.getProperty("references");
            if (references == null) {
                continue;
            }
            Matcher m = REFERENCE.matcher(references);
            while (m.find()) {
                String target = m.group(4);
                for (TableInfo info : tables) {
                    if (target.equalsIgnoreCase(info.getAttribute(AttributeNames.logicalName))) {
                        target = info.getName();
                    }
                }
                keys.add(new IndexColumn(1, column.getCatalogName(), column.getSchemaName(), target, m.group(5),
                        column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getColumnName(), "PK_" + target,
                        "FK_" + column.getTableName() + "_" + column.getColumnName() + "_" + target, 7, null));
            }
        }
        return keys.toArray(new IndexColumn[keys.size()]);
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        List<IndexInfo> indexes = new ArrayList<IndexInfo>();
        for (String name : tablesOf(catalog, schema, table)) {
            int position = 0;
            for (ColumnMetadata column : getColumns(catalog, schema, name, null)) {
                if (column.isCurrency()) {
                    indexes.add(new IndexInfo(column.getCatalogName(), column.getSchemaName(), name, ConnectionHelper.buildIndexName(column),
                            column.getColumnName(), true, true, 3, "A", ++position, null));
                }
            }
        }
        return indexes.toArray(new IndexInfo[indexes.size()]);
    }

    @Override
    public ConnectionSettings4[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        CoreConnection connection = connection();
        List<ConnectionSettings4> procedures = new ArrayList<ConnectionSettings4>();
        for (String scriptName : ScriptCache.getDynamicsCrm().getScriptNames()) {
            if (!scriptName.endsWith(".RSB")) {
                continue;
            }
            ScriptDefinition script = this.runner.findScript(scriptName);
            if (StringUtils.toBoolean(script.getInfoAttribute("other:ishidden"), false)
                    || (procedure != null && !script.getTitle().equalsIgnoreCase(procedure))) {
                continue;
            }
            List<String> attributes = new ArrayList<String>();
            attributes.add("Description");
            attributes.add(StringUtils.defaultIfNull(script.getDescription(), ""));
            procedures.add(new ConnectionSettings4(connection.getCatalog(), connection.getSchema(), script.getTitle(),
                    script.getDescription(), null, attributes));
        }
        return procedures.toArray(new ConnectionSettings4[procedures.size()]);
    }

    /** The inputs (direction 1) and outputs (direction 4) that the procedure's script declares; a pattern or no name: of every procedure. */
    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        CoreConnection connection = connection();
        List<ProcedureColumnInfo> columns = new ArrayList<ProcedureColumnInfo>();
        if (procedure == null || procedure.contains("%")) {
            for (ConnectionSettings4 each : getProcedures(catalog, schema, null)) {
                // a procedure entry holds catalog, schema, name and description in that order
                if (procedure == null || StringUtils.matches(each.getUserName(), StringUtils.likeToWildcard(procedure))) {
                    columns.addAll(java.util.Arrays.asList(getProcedureColumns(catalog, schema, each.getUserName())));
                }
            }
            return columns.toArray(new ProcedureColumnInfo[columns.size()]);
        }
        String file = procedureScript(procedure);
        if (file == null) {
            return new ProcedureColumnInfo[0];
        }
        ScriptDefinition script = this.runner.findScript(file);
        addProcedureColumns(columns, script.getInputs(), 1, connection, script.getTitle());
        addProcedureColumns(columns, script.getOutputs(), 4, connection, script.getTitle());
        return columns.toArray(new ProcedureColumnInfo[columns.size()]);
    }

    /** The script of a procedure: name.rsb, or name.rsd for a system procedure (Sys_Connect); null when none. */
    private String procedureScript(String procedure) throws ConnectorException2 {
        String file = locate(procedure + ".rsb");
        return file == null && procedure.toLowerCase().startsWith("sys_") ? locate(procedure + ".rsd") : file;
    }

    private static void addProcedureColumns(List<ProcedureColumnInfo> columns, List<ConnectionProperties2> declared, int direction,
            CoreConnection connection, String procedure) {
        for (ConnectionProperties2 entry : declared) {
            String name = entry.getProperty("name");
            if (name == null || name.equals("*")) {
                continue;
            }
            boolean required = StringUtils.toBoolean(entry.getProperty("required"), false);
            String description = StringUtils.defaultIfEmpty(entry.getProperty("desc"), entry.getProperty("description"));
            columns.add(new ProcedureColumnInfo(columns.size() + 1, procedure + "." + name, connection.getCatalog(),
                    connection.getSchema(), procedure, name.endsWith("#") ? name.substring(0, name.length() - 1) : name,
                    direction, java.sql.Types.VARCHAR, 2000, 0, 0, !required, direction != 1, false, description, null));
        }
    }

    // ---- queries

    @Override
    public ConnectionSession prepare(ProtocolRequest request) throws Exception {
        return new ResultBuilder(this.source, request);
    }

    /** The result columns of a prepared query of a table: the table's columns. */
    @Override
    public ColumnsAndIndexes execute(ConnectionSession session) throws Exception {
        QueryExpression query = session.getRequest().getConnection();
        TableName table = query.getTable();
        List<ColumnDescriptor> descriptors = new ArrayList<ColumnDescriptor>();
        if (table != null) {
            for (ColumnMetadata column : getColumns(table.getCatalog(), table.getSchema(), table.getName(), null)) {
                ColumnDescriptor descriptor = new ColumnDescriptor();
                descriptor.setTable(table.getName());
                descriptor.setColumn(column.getColumnName());
                descriptor.setNullable(column.isCaseSensitive());
                descriptors.add(descriptor);
            }
        }
        return new ColumnsAndIndexes(descriptors.toArray(new ColumnDescriptor[descriptors.size()]), null);
    }

    @Override
    public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList parameters, int maxRows) throws Exception {
        ProtocolRequest request = session.getRequest();
        QueryExpression query = request.getConnection();
        if (query.isProcedureCall()) {
            return toResult(callProcedure(query, parameters), false);
        }
        String table = query.getTableName();
        // FetchXML given as the statement (QueryPassthrough) names its entity: the owner of its columns
        boolean fetchXml = query.getStatement() instanceof UnparsedStatementNode;
        Matcher entity = ENTITY.matcher(StringUtils.defaultIfNull(query.getText(), ""));
        if (fetchXml && entity.find()) {
            table = entity.group(1);
            request.setAttributes(request.getAttributes() == null ? new Hashtable<String, Object>() : request.getAttributes());
            request.getAttributes().put("SpName", new TableName(table));
        }
        if (StringUtils.isNullOrEmpty(table)) {
            throw new ConnectorException2("CoreException", "The statement names no table: " + query.getText());
        }
        String method = methodOf(query);
        if (parameters != null && parameters.size() > 0) {
            // the operations read the statement's values from its placeholders
            ConnectionHelper.bindStatementParameters(query, parameters, ValueFormatter2.DEFAULT_FORMATS);
        }
        Hashtable arguments = new Hashtable();
        String script = tableScript(table);
        if (script.equals("sys_data.rsd")) {
            arguments.put("Table", table);
        } else {
            // a table's own script takes the values of an INSERT and the col = value terms of the WHERE as its inputs
            ConnectionProperties2 inputs = new ConnectionProperties2();
            CrmCommandBase.applyQueryFilters(query, inputs);
            if (query.getInsertValues() != null) {
                ExpressionList<ColumnExpression> values = query.getInsertValues().getColumns();
                for (ColumnExpression value : values) {
                    String text = ConnectionHelper.findValueByName(values, value.getName());
                    if (text != null) {
                        inputs.set(value.getName(), text);
                    }
                }
            }
            for (String name : inputs.getNames()) {
                arguments.put(name, inputs.getProperty(name));
            }
        }
        if (query.getText() != null) {
            arguments.put("query", query.getText());
        }
        // the values the statement gives the pseudo columns (FetchXML = '<fetch ...>') are inputs of the script
        for (String pseudo : this.properties.getStringArray(ProviderOption.PseudoColumns, new String[0])) {
            ValueExpression value = query.getSelect() == null ? null : ConnectionHelper.findFirstMatchingExpression(query.getSelect().getWhere(), pseudo, false);
            if (value != null && value.getParameter() != null) {
                arguments.put(pseudo, value.getParameter().getString(null));
            }
        }
        List<ConnectionProperties2> rows = runPages(method, table, arguments, query, parameters);
        if (!"GET".equals(method) && !"GETDELETED".equals(method)) {
            return toResult(rows, true);
        }
        RecordCursorReader reader = new RecordCursorReader(this.properties, new RowListReader(rows, table,
                new ColumnFilter(fetchXml ? getColumns(null, null, table, null) : resultColumns(query, table))), request);
        reader.open();
        return reader;
    }

    @Override
    public RecordReader createReader(ConnectionSession session, ProtocolRequest request, EmptyList options, int pageSize,
            int maxRows, String entityName, Hashtable parameters) throws ConnectorException2 {
        QueryExpression query = request.getConnection();
        String table = entityName != null ? entityName : query.getTableName();
        Hashtable arguments = new Hashtable();
        if (parameters != null) {
            arguments.putAll(parameters);
        }
        arguments.put("Table", table);
        try {
            return new RowListReader(runPages("GET", table, arguments, query, options), table,
                    new ColumnFilter(getColumns(null, null, table, null)));
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectorException2("CoreException", StringUtils.getMessage(e), e);
        }
    }

    /**
     * Runs the table's script, and again for each next page while the last row of a page holds
     * the token of the next one (rows@next).
     */
    private List<ConnectionProperties2> runPages(String method, String table, Hashtable arguments, QueryExpression query,
            EmptyList parameters) throws ConnectorException2 {
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        List<ConnectionProperties2> page = run(tableScript(table), method, table, arguments, query, parameters, CallType.CALL_TABLE_DATA);
        rows.addAll(page);
        String next;
        while (!page.isEmpty() && !StringUtils.isNullOrEmpty(next = page.get(page.size() - 1).getProperty("rows@next"))) {
            arguments.put("rows@next", next);
            page = run(tableScript(table), method, table, arguments, query, parameters, CallType.CALL_TABLE_DATA);
            rows.addAll(page);
        }
        return rows;
    }

    /**
     * The columns of a query's rows: the items of its select list under their labels, each typed
     * by its column of the table (COUNT and AVG by their values), or all of the table's.
     */
    private ColumnMetadata[] resultColumns(QueryExpression query, String table) throws Exception {
        ColumnFilter all = new ColumnFilter(getColumns(null, null, table, null));
        List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        for (ColumnExpression item : query.getSelect() == null ? new ExpressionList<ColumnExpression>() : query.getSelect().getColumns()) {
            if (item instanceof AllColumnsExpression) {
                return all.toArray();
            }
            String function = item instanceof FunctionExpression ? item.getName().toUpperCase() : "";
            ValueExpression argument = function.length() > 0 ? ((FunctionExpression) item).getArguments().get(0) : item;
            ColumnMetadata column = argument instanceof ColumnReference ? all.getColumn(((ColumnReference) argument).getName()) : null;
            if (column == null || function.equals("COUNT") || function.equals("AVG")) {
                column = new ColumnMetadata(item.getLabel(), item.getLabel(), null, item.getLabel(),
                        function.equals("COUNT") ? java.sql.Types.INTEGER : function.length() > 0 ? java.sql.Types.DECIMAL : java.sql.Types.VARCHAR, null);
            }
            columns.add(ColumnInfo5.fromMetadata(columns.size(), table, null, item.getLabel(), item.getLabel(), column));
        }
        return columns.isEmpty() ? all.toArray() : columns.toArray(new ColumnMetadata[columns.size()]);
    }

    private static String methodOf(QueryExpression query) {
        if (query.getInsertValues() != null || query.getUpsert() != null) {
            return "POST";
        } else if (query.getUpdate() != null) {
            return "MERGE";
        } else if (query.getDelete() != null) {
            return "DELETE";
        } else if (query.getGetDeleted() != null) {
            return "GETDELETED";
        }
        return "GET";
    }

    /**
     * Runs the procedure's script; a named argument (@name = value) fills the input of its name, the others fill the
     * inputs in their order. A call without a value for a required input is refused.
     */
    private List<ConnectionProperties2> callProcedure(QueryExpression query, EmptyList parameters) throws Exception {
        String procedure = query.getTableName();
        String file = procedureScript(procedure);
        if (file == null) {
            throw new ConnectorException2("CoreException", "The stored procedure '" + procedure + "' does not exist.");
        }
        Hashtable arguments = new Hashtable();
        SqlCommand call = query.getCall();
        List<ConnectionProperties2> inputs = this.runner.findScript(file).getInputs();
        if (call != null) {
            ExpressionList<ValueExpression> values = call.getArguments();
            int parameterIndex = 0;
            for (int i = 0; i < values.size(); i++) {
                ValueExpression value = values.get(i);
                String name = i < inputs.size() ? inputs.get(i).getProperty("name") : null;
                if (value instanceof ColumnReference && ((ColumnReference) value).hasValue()) {
                    name = ((ColumnReference) value).getName().substring(1);
                    value = ((ColumnReference) value).getValueExpression();
                } else if (name == null) {
                    throw new ConnectorException2("CoreException", "The stored procedure '" + procedure + "' takes " + inputs.size() + " inputs.");
                }
                String text;
                if (value instanceof ParameterInfo && ((ParameterInfo) value).isPlaceholder()) {
                    ValueFormatter2 bound = parameters != null && parameterIndex < parameters.size() ? parameters.get(parameterIndex) : null;
                    parameterIndex++;
                    text = bound == null || bound.getValue() == null ? null : bound.getValue().toString();
                } else {
                    text = value.getParameter().getString(null);
                }
                if (text != null) {
                    arguments.put(name.endsWith("#") ? name.substring(0, name.length() - 1) : name, text);
                }
            }
        }
        for (ConnectionProperties2 input : inputs) {
            String name = input.getProperty("name").replace("#", "");
            boolean given = false;
            for (Object key : arguments.keySet()) {
                given |= name.equalsIgnoreCase(key.toString());
            }
            if (!given && StringUtils.toBoolean(input.getProperty("required"), false)) {
                throw new ConnectorException2("CoreException", "The stored procedure '" + procedure + "' requires the input '" + name + "'.");
            }
        }
        return run(file, null, procedure, arguments, query, parameters, CallType.CALL_OPERATION);
    }

    /**
     * The rows as a result, one per record; its columns are the names the rows have (except the @ names). The
     * records that a statement changed are its update count; a procedure's outputs are rows read.
     */
    private ColumnAlterSpec toResult(List<ConnectionProperties2> rows, boolean changed) {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        for (ConnectionProperties2 row : rows) {
            for (String name : row.getNames()) {
                if (!name.startsWith("@")) {
                    names.add(name);
                }
            }
        }
        ColumnMetadata[] columns = new ColumnMetadata[names.size()];
        int i = 0;
        for (String name : names) {
            columns[i++] = new ColumnMetadata(name, name);
        }
        Vector data = new Vector();
        for (ConnectionProperties2 row : rows) {
            boolean summary = true;
            for (String name : row.getNames()) {
                summary &= name.startsWith("@");
            }
            if (summary) {
                continue; // the summary of an operation (@affectedrows): its record rows follow it
            }
            Vector values = new Vector();
            for (String name : names) {
                values.add(row.getProperty(name));
            }
            data.add(values);
        }
        return new CursorFactory(this.properties, null).setData(columns, data).setResultCode(changed ? data.size() : -1).build();
    }

    // ---- transactions and the rest

    @Override
    public void begin() throws Exception {
        throw new ConnectorException2("CoreException", "Transactions are not supported: the service runs every request on its own.");
    }

    /** Every request is already done; there is nothing to commit. */
    @Override
    public void commit() throws Exception {
        if (this.next != null) {
            this.next.commit();
        }
    }

    @Override
    public void rollback() throws Exception {
        throw new ConnectorException2("CoreException", "Transactions are not supported: the changes of the service cannot be rolled back.");
    }

    @Override
    public void setAutoCommit(boolean value) throws Exception {
        if (!value) {
            begin();
        }
    }

    @Override
    public void close() throws Exception {
        reset();
    }

    @Override
    public void flush() throws Exception {
        if (this.next != null) {
            this.next.flush();
        }
    }

    /** Drops the parsed scripts, so that they are read again. */
    @Override
    public void reset() throws Exception {
        this.runner = new OperationRunner();
    }

    @Override
    public void setTimeout(int value) throws Exception {
        this.timeout = value;
    }

    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public void release(ConnectionSession session) throws Exception {
        session.close();
    }

    /** The rows of a script's pages, read in one batch. */
    private static class RowListReader implements RecordReader {
        private List<ConnectionProperties2> rows;
        private final String entityName;
        private final ColumnFilter filter;

        RowListReader(List<ConnectionProperties2> rows, String entityName, ColumnFilter filter) {
            this.rows = rows;
            this.entityName = entityName;
            this.filter = filter;
        }

        @Override
        public List<ConnectionProperties2> readNext() {
            List<ConnectionProperties2> batch = this.rows == null ? new ArrayList<ConnectionProperties2>() : this.rows;
            this.rows = null;
            return batch;
        }

        @Override
        public List<ConnectionProperties2> readAll() {
            return readNext();
        }

        @Override
        public boolean moveNext() {
            return this.rows != null;
        }

        @Override
        public String getEntityName() {
            return this.entityName;
        }

        @Override
        public ColumnFilter getFilter() {
            return this.filter;
        }

        @Override
        public Exception getError() {
            return null;
        }

        @Override
        public void close() {
            this.rows = null;
        }
    }
}
