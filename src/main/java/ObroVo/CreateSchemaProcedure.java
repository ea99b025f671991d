/*
 * Generates an rsd view schema from a CRM table, a saved query, a fetch XML string or a SQL
 * select. It then writes the schema to a file, to a caller-supplied stream, or to a filedata
 * attribute on the context. execute goes through createSchemaFromInput, which picks one of four
 * builders from the Query and TableName parameters. Each builder copies column metadata, produces
 * fetch XML, wraps both into a view script with buildFetchView, and passes the script to
 * writeSchemaFile. Saved query rows arrive through collect into the shared results vector, and the
 * saved query's description is kept in a field as a fallback.
 */
package ObroVo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  This class creates an rsd schema for a specified table, saved query or query.
 */
public class CreateSchemaProcedure extends CrmCommandBase implements Executable, ResponseCollector {
    /**
     *  The results.
     */
    private Vector results = new Vector();

    /**
     *  The description of a savedquery.
     */
    private String description = null;

    /**
     *  Returns no update text.
     *
     *@return    The text.
     */
    @Override
    public String getText() {
        return null;
    }

    /**
     *  Executes the CreateSchema procedure.
     *
     *@param  context        The command context.
     *@exception  ConnectorException2  The exception.
     */
    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        initialize(context);
        ensureSession();
        ((CoreConnection) context.getRawAttribute("connection")).setSetting("createschema", "CreateSchema");
        // Marks the connection as doing DDL work before any metadata is loaded; writeSchemaFile
        // switches the same property to diskio just before writing to disk.
        setConnectionProperty("CreateSchema", "ddl");
        try {
            createSchemaFromInput(context);
        } catch (ConnectorException2 ce) {
            translateException(ce);
        }
    }

    /**
     *  Collects a query row from the execute result.
     *
     *@param  infoProvider   The information provider.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    @Override
    public void collect(ConnectionProperties2 infoProvider) throws ConnectorException2 {
        // Receives each row of the context.execute call in fetchSavedQuery, which passes this
        // object as the collector; rows pile up until that method clears the vector.
        results.add(((ExecuteResult) infoProvider).getQuery());
    }

    /**
     *  Generates a schema.
     *
     *@param  context        The context.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    private void createSchemaFromInput(OperationContext context) throws ConnectorException2 {
        String tableName = context.getStringParam("TableName");
        String query = context.getStringParam("Query");
        String[] items = null;
        QueryExpression qe = null;
        // Routing: an empty Query means TableName is looked up as a saved query, text starting
        // with <fetch is used as fetch XML, and anything else must parse as SQL or the parse error
        // is rethrown as a CreateSchema error.
        if (StringUtils.isEmpty(query)) {
            // Yields one element (fetch XML), two (column set XML and entity type code), or null
            // when the saved query returned neither.
            items = fetchSavedQuery(tableName, context);
        } else if (query.startsWith("<fetch")) {
            items = new String[]{query};
        } else {
            try {
                qe = QueryExpression.parse(query);
            } catch (Exception e) {
                throw new ConnectorException2("CreateSchema", StringUtils.getMessage(e), e);
            }
        }
        // Both are null only when Query was empty and fetchSavedQuery returned null.
        if (items != null || qe != null) {
            if (qe != null) {                
                createSchemaFromSql(tableName, qe, context);
            } else {
                createSchemaFromQueryParts(items, context);
            }
            return;
        }
        // Without a saved query definition, TableName is used as a plain table only if
        // getSavedQueries reports it; otherwise the call fails naming the table.
        if (!connection.getSavedQueries(null, null, tableName).containsTable(tableName)) {
            throw new ConnectorException2("CreateSchema", StringUtils.format("There's no pre-defined query for '{0}'", new String[]{tableName}));
        }
        writeSchemaForTable(tableName, context);
    }

    private void writeSchemaForTable(String tableName, OperationContext context) throws ConnectorException2 {
        String query;
        // WriteToFile defaults to true when the parameter is absent.
        boolean isWriteToFile = StringUtils.toBoolean(context.getStringParam("WriteToFile"), true);
        String fileLocation = context.getStringParam("Location");
        // get the file stream 
        OutputStream fileStream = (OutputStream) context.getRawAttribute("stream:FileStream");
        // An empty Location falls back to the connection default, and a location is required only
        // when writing to a file, since stream or attribute output needs no path.
        if (StringUtils.isEmpty(fileLocation)) {
            fileLocation = connection.getDefaultLocation();
            if (isWriteToFile && StringUtils.isEmpty(fileLocation)) {
                throw new ConnectorException2("CreateSchema", "The connection property Location is required when using CreateSchema stored procedure!");
            }
        }

        // Brackets make the table name a single quoted identifier; this select-all query drives
        // both metadata loading and fetch XML generation.
        query = "select * from [" + tableName + "]";
        Hashtable columnFilters;
        QueryExpression qe = null;

        qe = QueryExpression.parse(query);
        QueryExpression2 query2 = (QueryExpression2) qe.getSelect();
        try {
            // The lookups below use lower-cased table names as keys into this table of column
            // filters.
            columnFilters = connection.loadTableMetadata(query2);
        } catch (Exception ex) {
            throw new ConnectorException2("CreateSchema", StringUtils.getMessage(ex), ex);
        }
        // details
        ArrayList detailCollection = new ArrayList();
        ColumnFilter filter = (ColumnFilter) columnFilters.get(tableName.toLowerCase());
        // Every column of the table goes into the view, unlike the SQL and saved query paths,
        // which keep only selected columns.
        addColumnDetails(filter, detailCollection);
        QueryHandler relationshipXml = connection.prepare((JoinQueryExpression) null);
        String schema = retrieveHelper.toFetchXml(query2, columnFilters, relationshipXml, localizedNames);

        // Only the Description parameter is used here; the description field filled by
        // fetchSavedQuery is not consulted on this path.
        String description = context.getStringParam("Description");
        String signatureFile = null;
        if (!StringUtils.isEmpty(fileLocation)) {
            // Without a location no path is built, and SchemaFile is reported as null.
            signatureFile = new File(fileLocation, toSchemaFileName(tableName) + ".rsd").getPath();
        }
        writeSchemaFile(isWriteToFile, signatureFile, fileStream, buildFetchView(tableName, description, detailCollection, schema), context);

    }

    /**
     *  Creates schema from a query described by parts.
     *
     *@param  items          The query parts.
     *@param  context        The command context.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    private void createSchemaFromQueryParts(String[] items, OperationContext context) throws ConnectorException2 {
        // The array shape from fetchSavedQuery, or a single fetch XML Query, selects the builder:
        // one element is fetch XML, two are a column set and its entity type code.
        if (items.length == 1) {
            createSchemaFromSavedQuery(items[0], context);
        } else if (items.length == 2) {
            createSchemaFromFetchQuery(items[0], items[1], context);
        }
    }

    /**
     *  Creates a schema file from a predefined query.
     *
     *@param  query          The query.
     *@param  context        The context.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    private void createSchemaFromSavedQuery(String query, OperationContext context) throws ConnectorException2 {
        Hashtable subTables = new Hashtable();
        // Fills subTables with entity names mapped to Vectors of column names, which the loop
        // below reads as such.
        loadFetchEntities(query, subTables);
        // details
        ArrayList detailCollection = new ArrayList();
        // Hashtable key order is unspecified, so when several entities are involved their column
        // groups may come out in any order.
        Enumeration e = subTables.keys();
        while (e.hasMoreElements()) {
            ColumnFilter filter = null;
            String name = (String) e.nextElement();
            try {
                // A lookup failure is rethrown naming both the entity and the saved query.
                filter = connection.getColumnFilter(null, null, name);
            } catch (ConnectorException2 ce) {
                throw new ConnectorException2("CreateSchema", StringUtils.format("Missed the entity '{0}' for saved query '{1}'", new String[]{
                    name, context.getStringParam("TableName")}), ce);
            }
            Vector columnNames = (Vector) subTables.get(name);
            addMappedColumns(columnNames, filter, detailCollection);
        }
        String description = context.getStringParam("Description");
        // Falls back to the description that fetchSavedQuery stored from the saved query row.
        if (StringUtils.isEmpty(description)) {
            description = this.description;
        }

        String tableName = context.getStringParam("TableName");
        String fileLocation = context.getStringParam("Location");
        boolean isWriteToFile = StringUtils.toBoolean(context.getStringParam("WriteToFile"), true);
        OutputStream fileStream = (OutputStream) context.getRawAttribute("stream:FileStream");
        if (StringUtils.isEmpty(fileLocation)) {
            fileLocation = connection.getDefaultLocation();
            if (isWriteToFile && StringUtils.isEmpty(fileLocation)) {
                throw new ConnectorException2("CreateSchema", "The connection property Location is required when using CreateSchema stored procedure!");
            }
        }
        // The view is built with the unmodified TableName; only the file name below has path
        // characters removed.
        String relationshipXml = buildFetchView(tableName, description, detailCollection, query);
        // Same cleanup as toSchemaFileName: 'Active: Open/Closed' loses the colon to give 'Active
        // Open/Closed', then the slash becomes a space, giving 'Active Open Closed'.
        if (tableName.contains(":")) {
            tableName = StringUtils.replace(tableName, ":", "");
        }
        if (tableName.contains("/")) {
            tableName = StringUtils.replace(tableName, "/", " ");
        }
        if (tableName.contains("\\")) {
            tableName = StringUtils.replace(tableName, "\\", " ");
        }
        String signatureFile = null;
        if (!StringUtils.isEmpty(fileLocation)) {
            signatureFile = new File(fileLocation, tableName + ".rsd").getPath();
        }
        writeSchemaFile(isWriteToFile, signatureFile, fileStream, relationshipXml, context);

    }

    /**
     *  Creates schema from the specified standard sql string
     *
     *@param  tableName      the name of table
     *@param  qe             the query expression
     *@param  context        the operation context
     *@exception  ConnectorException2  on error
     */
    private void createSchemaFromSql(String tableName, QueryExpression qe, OperationContext context) throws ConnectorException2 {
        QueryExpressionNode root = qe.getSelect();
        // Only a plain select can become a schema; other statement kinds are rejected with the SQL
        // text in the message.
        if (root == null || !(root instanceof QueryExpression2)) {
            throw new ConnectorException2("CreateSchema", StringUtils.format("Couldn't create schema from sql '{0}'.", new String[]{qe.getText()}));
        }
        Hashtable columnFilters = null;
        QueryExpression2 query = (QueryExpression2) qe.getSelect();
        try {
            columnFilters = connection.loadTableMetadata(query);
        } catch (Exception ex) {
            throw new ConnectorException2("CreateSchema", StringUtils.getMessage(ex), ex);
        }
        // Select columns without a table qualifier are assigned to the statement's main table.
        String defaultTable = query.getTableName();
        Hashtable subTables = new Hashtable();
        ExpressionList<ColumnExpression> list = query.getSelectList();
        for (int i = 0; i < list.size(); i++) {
            ColumnExpression ex = list.get(i);
            String oTable = ex.getTableName();
            if (StringUtils.isEmpty(oTable)) {
                oTable = defaultTable;
            }
            // The filter maps each selected column to its SourceColumnName, and subTables groups
            // those source names under the lower-cased table name in select-list order, keeping
            // duplicates; SELECT Name, Email FROM Contact gives contact mapped to the source names
            // of Name and Email.
            ColumnFilter filter = (ColumnFilter) columnFilters.get(oTable.toLowerCase());
            if (subTables.containsKey(oTable.toLowerCase())) {
                Vector columnNames = (Vector) subTables.get(oTable.toLowerCase());
                String compName = filter.getProperty(ex.getName(), "SourceColumnName");
                columnNames.add(compName);
            } else {
                Vector vTable = new Vector();
                vTable.add(filter.getProperty(ex.getName(), "SourceColumnName"));
                subTables.put(oTable.toLowerCase(), vTable);
            }
        }
        // Tables present in the metadata but with no selected columns are skipped, so they add
        // nothing to the view details.
        Enumeration e = columnFilters.keys();
        // details
        ArrayList detailCollection = new ArrayList();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            if (!subTables.containsKey(name)) {
                continue;
            }
            Vector vTable = (Vector) subTables.get(name);
            ColumnFilter subFilter = (ColumnFilter) columnFilters.get(name);
            addMappedColumns(vTable, subFilter, detailCollection);
        }

        QueryHandler relationshipXml = connection.prepare((JoinQueryExpression) null);
        // Fetch XML is generated from the parsed select, not from the raw SQL text.
        String schema = retrieveHelper.toFetchXml(query, columnFilters, relationshipXml, localizedNames);
        String fileLocation = context.getStringParam("Location");
        boolean isWriteToFile = StringUtils.toBoolean(context.getStringParam("WriteToFile"), true);
        OutputStream fileStream = (OutputStream) context.getRawAttribute("stream:FileStream");
        if (StringUtils.isEmpty(fileLocation)) {
            fileLocation = connection.getDefaultLocation();
            if (isWriteToFile && StringUtils.isEmpty(fileLocation)) {
                throw new ConnectorException2("CreateSchema", "The connection property Location is required when using CreateSchema stored procedure!");
            }
        }
        String description = context.getStringParam("Description");
        String signatureFile = null;
        if (!StringUtils.isEmpty(fileLocation)) {
            signatureFile = new File(fileLocation, toSchemaFileName(tableName) + ".rsd").getPath();
        }
        writeSchemaFile(isWriteToFile, signatureFile, fileStream, buildFetchView(tableName, description, detailCollection, schema), context);
    }

    /**
     *  Retrieves the definition of a saved query.
     *
     *@param  query          The saved query name.
     *@param  context        The command context.
     *@return                The fetch xml, or the column set xml and the entity type code; null if none was returned.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    private String[] fetchSavedQuery(String query, OperationContext context) throws ConnectorException2 {
        // Reads the saved query's definition by turning a SQL lookup into fetch XML and executing
        // it through the context, with this object collecting the rows.
        QueryExpression2 qry = loadSavedQuery(query);
        Hashtable columnFilters = null;
        try {
            columnFilters = connection.loadTableMetadata(qry);
        } catch (Exception ex) {
            throw new ConnectorException2("CreateSchema", StringUtils.getMessage(ex), ex);
        }
        QueryHandler relationshipXml = connection.prepare((JoinQueryExpression) null);
        String schema = retrieveHelper.toFetchXml(qry, columnFilters, relationshipXml, localizedNames);
        ConnectionProperties2 parms = context.getParams();
        // Connection properties are merged in before FetchXml is set, so the fetch XML built here
        // overrides any FetchXml value among them.
        parms.putAll(properties);
        parms.set("FetchXml", schema);
        // results is shared with collect, so it is cleared first to hold only the rows of this
        // execution.
        results.clear();
        context.execute(messageBuilder.getCreateOperation(), parms, this);
        String columnSetXml = null;
        String fetchXml = null;
        String entityCode = null;
        // Each row overwrites the earlier values, so the last row wins; its Description is also
        // kept in the field as a fallback for the builders.
        for (int i = 0; i < results.size(); i++) {
            FetchQuery ns = (FetchQuery) results.get(i);
            fetchXml = ns.getValue("Fetchxml");
            columnSetXml = ns.getValue("ColumnSetXml");
            entityCode = ns.getValue("ReturnedTypeCode");
            description = ns.getValue("Description");
        }
        // Fetch XML takes precedence over a column set when both are present.
        if (!StringUtils.isEmpty(fetchXml)) {            
            if (sessionConfig != null) {
                sessionConfig.logFormatted(5, LogCategory.DEFAULT.forSource(connection.getLogContext()), "retrieved saved query '{0}' with fetchxml '{1}'.", query, fetchXml);
            }
            return new String[]{fetchXml};
        } else if (!StringUtils.isEmpty(columnSetXml)) {            
            if (sessionConfig != null) {
                sessionConfig.logFormatted(5, LogCategory.DEFAULT.forSource(connection.getLogContext()), "retrieved saved query '{0}' with column set '{1}', entity type code '{2}'.",
                        query, columnSetXml, entityCode);
            }
            return new String[]{columnSetXml, entityCode};
        }
        if (sessionConfig != null) {
            sessionConfig.logFormatted(5, LogCategory.DEFAULT.forSource(connection.getLogContext()), "retrieved saved query '{0}' with null response.", query);
        }
        // Null sends createSchemaFromInput on to the table path.
        return null;
    }

    /**
     *  Creates a schema file from a saved query column set.
     *
     *@param  columnSets     The column set definition.
     *@param  table          The entity name.
     *@param  context        The context.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    private void createSchemaFromFetchQuery(String columnSets, String table, OperationContext context) throws ConnectorException2 {
        String tableName = context.getStringParam("TableName");
        // A column set is unusable without an entity type, so an entity code of none or an empty
        // column set is rejected.
        if (StringUtils.equalsIgnoreCase(table, "none") || StringUtils.isEmpty(columnSets)) {
            throw new ConnectorException2("CreateSchema",
                    StringUtils.format("Missed the entity from the saved query '{0}', because there's no defined entity type.", new String[]{tableName}));
        }
        // parse the column set into columns, order and filter.
        Vector subColumns = new Vector();
        Vector subOrderNames = new Vector();
        Vector subOrderOps = new Vector();
        // Fills the three vectors passed in and returns the filter name that buildFilterXml turns
        // into filter XML.
        String filterName = parseColumnSetFilter(columnSets, subColumns, subOrderNames, subOrderOps);
        StringBuilder sb = new StringBuilder();
        String attriute = buildAttributeXml(subColumns);
        String order = buildOrderXml(subOrderNames, subOrderOps);
        String filter = buildFilterXml(filterName);
        // Attributes always come first, then order, then filter, each of the last two only when
        // non-empty.
        sb.append(attriute);
        if (!StringUtils.isEmpty(order)) {
            sb.append(order);
        }
        if (!StringUtils.isEmpty(filter)) {
            sb.append(filter);
        }
        // The entity element takes the entity type code from the saved query, while the view is
        // named after TableName.
        String fetchXml = StringUtils.format("<fetch version=\"1.0\" output-format=\"xml-platform\" mapping=\"logical\" distinct=\"false\">\r\n<entity name=\"{0}\">\r\n{1}</entity>\r\n</fetch>\r\n",
                new String[]{table, sb.toString()});
        String description = context.getStringParam("Description");
        if (StringUtils.isEmpty(description)) {
            description = this.description;
        }
        String fileLocation = context.getStringParam("Location");
        // get the file stream 
        OutputStream fileStream = (OutputStream) context.getRawAttribute("stream:FileStream");
        boolean isWriteToFile = StringUtils.toBoolean(context.getStringParam("WriteToFile"), true);
        if (StringUtils.isEmpty(fileLocation)) {
            fileLocation = connection.getDefaultLocation();
            if (isWriteToFile && StringUtils.isEmpty(fileLocation)) {
                throw new ConnectorException2("CreateSchema", "The connection property Location is required when using CreateSchema stored procedure!");
            }
        }
        // Unlike createSchemaFromSavedQuery, the name is cleaned before buildFetchView, so the
        // view and the file share the cleaned name.
        if (tableName.contains(":")) {
            tableName = StringUtils.replace(tableName, ":", "");
        }
        if (tableName.contains("/")) {
            tableName = StringUtils.replace(tableName, "/", " ");
        }
        if (tableName.contains("\\")) {
            tableName = StringUtils.replace(tableName, "\\", " ");
        }
        String signatureFile = null;
        if (!StringUtils.isEmpty(fileLocation)) {
            signatureFile = new File(fileLocation, tableName + ".rsd").getPath();
        }

        // details 
        ColumnFilter filter1 = connection.getColumnFilter(null, null, table);
        // A missing entity, or one with no columns, is rejected before anything is written.
        if (filter1 == null || filter1.size() <= 0) {
            throw new ConnectorException2("CreateSchema", StringUtils.format("Missed the entity '{0}' for saved query '{1}'", new String[]{
                table, tableName}));
        }
        ArrayList detailCollection = new ArrayList();
        // Only columns named in the column set are copied into the view details.
        addMappedColumns(subColumns, filter1, detailCollection);
        writeSchemaFile(isWriteToFile, signatureFile, fileStream, buildFetchView(tableName, description, detailCollection, fetchXml), context);
    }

    /**
     *  Writes a schema file.
     *
     *@param  isWriteToFile  True, write to file.
     *@param  signatureFile  The signature file.
     *@param  fileStream     The file stream.
     *@param  schemaXml      The schema xml.
     *@param  context        The context.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    private void writeSchemaFile(boolean isWriteToFile, String signatureFile, OutputStream fileStream, String schemaXml, OperationContext context)
            throws ConnectorException2 {
        try {
            // One of three outputs: a file at signatureFile (overwritten), the caller's stream, or
            // a filedata input stream attribute when no stream was supplied.
            if (isWriteToFile) {
                // With WriteToFile on, the callers have already required a location, so
                // signatureFile is set here.
                if (!StringUtils.isEmpty(signatureFile)) {
                    setConnectionProperty("CreateSchema", "diskio");
                    SchemaFileWriter.write(context, schemaXml, signatureFile, SchemaFileWriter.OVERWRITE);
                }
            } else {
                if (fileStream != null) {
                    try {
                        // The stream is closed after the write whether or not the write fails, and
                        // errors from close are ignored.
                        fileStream.write(StringUtils.toBytes(schemaXml));
                    } catch (IOException ex) {
                        // This error is caught by the outer handler and wrapped again as a
                        // CoreException.
                        throw new ConnectorException2("500", StringUtils.getMessage(ex));
                    } finally {
                        try {
                            fileStream.close();
                        } catch (Exception exx) {}
                    }
                } else {
                    context.setAttribute("filedata", StringUtils.toInputStream(schemaXml));
                }
            }
        } catch (Exception e) {
            // On failure Success is set to false and the request is completed before the wrapped
            // exception is thrown.
            context.setStringParam("Success", "false");
            context.completeRequest();
            throw new ConnectorException2("CoreException", StringUtils.getMessage(e), e);
        }
        context.setStringParam("Success", "true");
        // SchemaFile is null when no location was available and the output went to a stream or
        // attribute.
        context.setStringParam("SchemaFile", signatureFile);
        context.completeRequest();
    }

    /**
     *  Adds column details.
     *
     *@param  filter                          The column filter.
     *@param  detailCollection                The collection to add details.
     *@exception  ConnectorException2
     */
    private static void addColumnDetails(ColumnFilter filter, ArrayList<ColumnMetadata> detailCollection) throws ConnectorException2 {
        // Copies each column with its standard metadata plus extra other: properties; because each
        // one is built by concatenation with an empty string, an absent property is stored as the
        // text null.
        for (int i = 0; i < filter.size(); i++) {
            ColumnMetadata col = filter.getColumn(i);
            Hashtable others = new Hashtable();
            others.put("other:values", "" + col.getProperty("values"));
            others.put("other:crmdisplayname", "" + col.getProperty("crmdisplayname"));
            others.put("other:datasourcedatatype", "" + col.getProperty("datasourcedatatype"));            
            others.put("other:extracombinekey", "" + col.getProperty("extracombinekey"));
            others.put("other:extracombinetype", "" + col.getProperty("extracombinetype"));
            // Currency columns get the internal name Id and keep their source column name, the
            // same rule addMappedColumns applies.
            if (col.isCurrency()) {
                others.put("other:internalcolumnname", "Id");
                others.put("other:sourcecolumnname", "" + col.getProperty("sourcecolumnname"));
            } else {
                others.put("other:internalcolumnname", "" + col.getProperty("internalcolumnname"));
            }
            detailCollection.add(new ColumnMetadata(col.getOrdinal(), col.getCatalogName(), col.getSchemaName(), col.getTableName(), col.getAlias(), col
                    .getColumnName(), col.getRemarks(), col.getPrecision(), col.getScale(), col.getDisplayWidth(), col.getMaxLength(), col.getColumnType(), col
                            .isReadOnly(), col.isSearchable(), col.isSigned(), col.isCaseSensitive(), col.isAutoIncrement(), col.isCurrency(), col.isNullable(), col.getFormat(),
                    col.getHint(), others));
        }
    }

    /**
     *  Adds the mapped columns to a colector.
     *
     *@param  vector                          The column vector.
     *@param  schemaFilter                    The filter.
     *@param  detailCollection                The collector.
     *@exception  ConnectorException2
     */
    private static void addMappedColumns(Vector vector, ColumnFilter schemaFilter, ArrayList<ColumnMetadata> detailCollection) throws ConnectorException2 {
        Hashtable columnNames = new Hashtable();
        // Indexes the filter's columns by SourceColumnName, since several columns can share one
        // source name.
        for (int i = 0; i < schemaFilter.size(); i++) {
            ColumnMetadata col = schemaFilter.getColumn(i);
            String columnName = col.getProperty("SourceColumnName");            
            if (columnNames.containsKey(columnName)) {
                Vector temp = (Vector) columnNames.get(columnName);
                temp.add(col.getColumnName());
            } else {
                Vector temp = new Vector();
                temp.add(col.getColumnName());
                columnNames.put(columnName, temp);
            }
        }
        // For each requested source name, in request order, every column sharing it is copied: if
        // columns A and B both have source x, requesting x adds A then B. Unknown names are
        // skipped, and a name requested twice is copied twice.
        for (int i = 0; i < vector.size(); i++) {
            String columnName = (String) vector.get(i);            
            if (columnNames.containsKey(columnName)) {
                Vector vTemp = (Vector) columnNames.get(columnName);
                for (int j = 0; j < vTemp.size(); j++) {
                    // Looks the column up again by its own column name to copy its metadata.
                    ColumnMetadata col = schemaFilter.getColumn((String) vTemp.get(j));
                    Hashtable others = new Hashtable();                    
                    others.put("other:values", "" + col.getProperty("values"));
                    others.put("other:crmdisplayname", "" + col.getProperty("crmdisplayname"));
                    others.put("other:datasourcedatatype", "" + col.getProperty("datasourcedatatype"));
                    others.put("other:extracombinekey", "" + col.getProperty("extracombinekey"));
                    others.put("other:extracombinetype", "" + col.getProperty("extracombinetype"));
                    if (col.isCurrency()) {
                        others.put("other:internalcolumnname", "Id");
                        others.put("other:sourcecolumnname", "" + col.getProperty("sourcecolumnname"));
                    } else {
                        others.put("other:internalcolumnname", "" + col.getProperty("internalcolumnname"));
                    }

                    detailCollection.add(new ColumnMetadata(col.getOrdinal(), col.getCatalogName(), col.getSchemaName(), col.getTableName(), col.getAlias(),
                            col.getColumnName(), col.getRemarks(), col.getPrecision(), col.getScale(), col.getDisplayWidth(), col.getMaxLength(),
                            col.getColumnType(), col.isReadOnly(), col.isSearchable(), col.isSigned(), col.isCaseSensitive(), col.isAutoIncrement(), col
                            .isCurrency(), col.isNullable(), col.getFormat(), col.getHint(), others));
                }
            }
        }

    }

    /**
     *  Builds a fetch view.
     *
     *@param  tableName                       The table name.
     *@param  description                     The description.
     *@param  detailCollection                The detail collector.
     *@param  fetchXml                        The fetch xml.
     *@return                                 The view string.
     *@exception  ConnectorException2
     */
    private String buildFetchView(String tableName, String description, ArrayList<ColumnMetadata> detailCollection, String fetchXml) throws ConnectorException2 {
        // The schema is described as a VIEW carrying the description.
        TableInfo table = new TableInfo(null, null, tableName, "VIEW", null, description, false, null);
        ColumnMetadata[] cols = detailCollection.toArray(new ColumnMetadata[detailCollection.size()]);
        ConnectionProperties2 metaParams = MetadataRowFactory.create();
        // The fetch XML is escaped before it is stored as the script's fetchxml property.
        metaParams.set("fetchxml", StringUtils.escapeXml(fetchXml));
        return ConnectionHelper.buildApiScript(table, cols, metaParams, "dynamicscrmadoExecuteSelect", null, null, null, null, false);
    }

    /**
     *  Loads the saved query and parse the SavedQueryDefinition.
     *
     *@param  query                           The saved query name.
     *@return                                 The query expression.
     *@exception  ConnectorException2               The ConnectorException2.
     */
    private QueryExpression2 loadSavedQuery(String query) throws ConnectorException2 {
        QueryExpression2 qe = null;
        QueryExpression stmt = null;
        // UseDisplayNames switches to the display-name spelling of the columns; both variants
        // select four columns and limit the result to one row.
        if (connection.getBoolean("UseDisplayNames", false)) {
            stmt = QueryExpression.parse("SELECT [Fetch XML], [Column Set XML], [Description], [Returned Type] FROM [SavedQuery] WHERE [Name] = @1 LIMIT 1");
        } else {
            stmt = QueryExpression.parse("select [FetchXml], [ColumnSetXml], [Description], [ReturnedTypeCode] from [SavedQuery] where Name = @1 Limit 1");
        }
        EmptyList values = new EmptyList();
        // The saved query name is bound as the VARCHAR parameter @1 rather than being concatenated
        // into the SQL text.
        values.add(new ValueFormatter2("@1", Types.VARCHAR, query));
        try {
            ConnectionHelper.bindStatementParameters(stmt, values, null);
            qe = (QueryExpression2) stmt.getSelect();
        } catch (Exception ex) {
            throw new ConnectorException2("CreateSchema", StringUtils.getMessage(ex), ex);
        }
        return qe;
    }

    /**
     *  Converts a table name into a schema file name without path separators.
     *
     *@param  tableName  The table name.
     *@return            The file name.
     */
    private static String toSchemaFileName(String tableName) {
        // Example: 'a:b/c\d' becomes 'ab/c\d', then 'ab c\d', then 'ab c d'.
        return tableName.replace(":", "").replace('/', ' ').replace('\\', ' ');
    }
}
