package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Builds and runs Dynamics CRM queries.
 * 
 * A query is handled in one of these ways:
 *  - FetchXML pass-through queries (sent as given)
 *  - View-based queries (FetchXML read from the view, or built from its column set)
 *  - Entity queries (FetchXML built from the parsed query, or sent as a QueryExpression)
 * 
 * The class extends CrmCommandBase to leverage common query functionality and
 * implements both Executable and ResponseCollector interfaces for execution handling.
 */
public class FetchXmlQueryLoader extends CrmCommandBase implements Executable, ResponseCollector {

    public FetchXmlQueryLoader() {
        super();
        usesQueryExpression = false;
        passThrough = false;
        usesFetchXml = false;
        pendingRows = new Vector<FetchQuery>();
        columnIndexes = new HashMap();
        referenceColumnAliases = new HashMap();
        combinedKeyColumns = new HashMap<String, ArrayList<String>>();
        aliasByColumn = new Hashtable<String, String>();
        mappingAttributes = new Hashtable<String, ArrayList<String>>();
    }

    @Override
    public String getText() {
        return null;
    }

    /**
     * Executes the loaded query by resolving FetchXML and fetching results.
     * This is the primary entry point for query execution.
     *
     * @param requestContext The request context containing query details
     * @throws ConnectorException2 if query execution or result processing fails
     */
    @Override
    public void execute(OperationContext requestContext) throws ConnectorException2 {
        initialize(requestContext);
        ensureSession();
        Executable executable = buildQueryOperation();
        try {
            fillResults(executable);
        } catch (ConnectorException2 connectorexception) {
            translateException(connectorexception);
        }
    }

    /**
     * Generates FetchXML query based on the query type (passthrough, view, or entity-based).
     * 
     * @return String containing the FetchXML query to execute
     * @throws ConnectorException2 if FetchXML generation fails
     */
    private String resolveFetchXml() throws ConnectorException2 {
        String pendingFetchXml;
        try {
            pendingFetchXml = context.getStringParam("FetchXml");
            QueryExpression2 queryExpression2 = (QueryExpression2) query.getSelect();
            if (!StringUtils.isNullOrEmpty(pendingFetchXml)) {
                passThrough = true;
            } else {
                String tableName = queryExpression2.getTableName();
                TableInfo tableInfo = ConnectionHelper.getTableInfo(context, tableName, true);
                if (tableInfo != null && StringUtils.equalsIgnoreCase(tableInfo.getTableType(), "VIEW")) {
                    String viewFetchXml = tableInfo.getAttribute("FetchXML");
                    if (!StringUtils.isNullOrEmpty(viewFetchXml)) {
                        usesFetchXml = true;
                        return viewFetchXml;
                    }
                    viewFetchXml = buildFetchXml(tableInfo.getAttribute("columnset"), tableInfo.getAttribute("returntypecode"));
                    if (!StringUtils.isNullOrEmpty(viewFetchXml)) {
                        usesFetchXml = true;
                        return viewFetchXml;
                    }
                    throw new ConnectorException2("CoreException", StringUtils.format("Couldn't retrieved the view '{0}'.",
                            new String[] { tableName }));
                }
            }
            // Prepare the column metadata needed for building the FetchXml
            loadEntityMetadata(queryExpression2);
            mapEntities(queryExpression2, entityMetadataCache);
            if (!StringUtils.isNullOrEmpty(pendingFetchXml)) {
                return pendingFetchXml;
            }
            return retrieveHelper.toFetchXml(queryExpression2, entityMetadataCache,
                    connection.prepare((JoinQueryExpression) null), localizedNames);
        } catch (Exception exception) {
            throw new ConnectorException2("", ExceptionUtil.getMessage(exception), exception);
        }
    }

    /**
     * Gets the entity name in lowercase for consistent lookup.
     * 
     * @return String containing the entity name in lowercase
     */
    private String getEntityNameLower() {
        String string = query.getStatement().getTableName();
        if (string != null) {
            return string.toLowerCase();
        } else {
            return null;
        }
    }

    /**
     * Builds the appropriate CRM operation based on query type.
     * 
     * @return Executable containing the constructed CRM command
     * @throws ConnectorException2 if operation building fails
     */
    private Executable buildQueryOperation() throws ConnectorException2 {
        QueryPreparer queryPreparer = new QueryPreparer();
        try {
            queryPreparer.prepare(query);
        } catch (Exception exception) {
            throw new ConnectorException2("", ExceptionUtil.getMessage(exception), exception);
        }

        // Check if QueryMethod equals "QueryExpression"
        if (StringUtils.equalsIgnoreCase("QueryExpression",
                StringUtils.defaultIfEmpty(connection.getSetting("QueryMethod"), "FetchXML"))) {
            usesQueryExpression = true;
        }

        entityMetadataCache = new Hashtable<String, ColumnFilter>();
        JoinQueryExpression joinQueryExpression = query.getStatement();
        if (joinQueryExpression instanceof UnparsedStatementNode) {
            passThrough = true;
            String passThroughXml = ((UnparsedStatementNode) (joinQueryExpression)).getText();
            properties.set("fetchxml", passThroughXml);
            properties.set("querypassthrough", "true");
            readPagingInfo();
            return messageBuilder.getCreateOperation();
        }
        if (connection.isQueryPassthrough()) {
            passThrough = true;
            properties.set("fetchxml", query.getText());
            properties.set("querypassthrough", "true");
            readPagingInfo();
            return messageBuilder.getCreateOperation();
        }
        properties.set("entityset", getEntityNameLower());
        readPagingInfo();
        if (usesQueryExpression) {
            applyQueryPagingInfo();
            return messageBuilder.getCreateOperation();
        }
        applyPaging();
        String fetchXml = resolveFetchXml();
        properties.set("fetchxml", fetchXml);
        return messageBuilder.getCreateOperation();
    }

    /**
     * Retrieves and formats the query results.
     * When no continuation is requested, schema rows are returned first.
     * 
     * @param executable The CRM operation to execute
     * @throws ConnectorException2 if result retrieval fails
     */
    private void fillResults(Executable executable) throws ConnectorException2 {
        pendingRows.clear();

        // 1. Determine whether a continuation was requested
        String next = context.getStringParam("rows@next");
        boolean preferPaging = StringUtils.isNullOrEmpty(next) ? false : true;

        // 2. Execute the request (rows are delivered to collect)
        context.execute(executable, properties, this);

        if (passThrough || usesFetchXml) {

            if (!preferPaging) {
                // Generate the schema for the user
                Iterator iterator = columnIndexes.keySet().iterator();
                String str;
                HashMap hashmap = new HashMap();
                hashmap.put("@isschema", Integer.valueOf(0));
                hashmap.put("ColumnName", Integer.valueOf(1));
                while (iterator.hasNext()) {
                    Vector vector = new Vector();
                    vector.setSize(2);
                    str = (String) iterator.next();
                    if (str.equals("rows@next")) {
                        continue; // the token of the next page, no column
                    }
                    vector.set(0, "true");
                    vector.set(1, str);
                    ConnectionProperties2 connectionproperties2 = context.getOutputParams();
                    connectionproperties2.setSchema(true);
                    connectionproperties2.setColumnIndexes(hashmap);
                    connectionproperties2.setValues(vector);
                    context.completeRequest();
                }
            }

            // Align the column indexes of every row returned by CRM with the captured columns
            for (int rowIndex = 0; rowIndex < pendingRows.size(); rowIndex++) {

                FetchQuery fetchquery = pendingRows.get(rowIndex);
                Vector rowValues = new Vector();
                rowValues.setSize(columnIndexes.size());

                Vector vector = fetchquery.getValues();
                HashMap positions = fetchquery.getColumnIndexes();

                Iterator itAlias = positions.keySet().iterator();
                String s;
                while (itAlias.hasNext()) {

                    s = (String) itAlias.next();

                    if (columnIndexes.containsKey(s)) {

                        Integer position = (Integer) positions.get(s);
                        Integer columnIndex = (Integer) columnIndexes.get(s);

                        if (position.intValue() < vector.size()) {
                            // Place data into the column captured for it
                            rowValues.set(columnIndex.intValue(), vector.get(position.intValue()));
                        }

                    }

                }

                // Set the column name array and the row data
                context.getOutputParams().setColumnIndexes(columnIndexes);
                context.getOutputParams().setValues(rowValues);

                context.completeRequest();

            }

        }

    }

    /**
     * Processes a single row of data from the CRM response.
     * Handles timezone adjustments and maps CRM columns to column indexes.
     *
     * @param props The connection properties containing row data
     * @throws ConnectorException2 if row processing fails
     */
    @Override
    public void collect(ConnectionProperties2 props) throws ConnectorException2 {

        FetchQuery fetchQuery = ((ExecuteResult) props).getQuery();
        Vector vector = fetchQuery.getValues();
        HashMap hashmap = fetchQuery.getColumnIndexes();

        if (hashmap.get("postponeuntil") != null
                && (TimeZone.getDefault().getRawOffset() > 0)) {
            // Replace the maximum PostponeUntil date when the local time zone is ahead of GMT
            int index = StringUtils.toInt(hashmap.get("postponeuntil").toString(), -1);
            if (index > -1) {
                Object postponedValue = vector.elementAt(index);

                if (postponedValue != null) {
                    String postpone = postponedValue.toString().trim();

                    if (postpone.startsWith("9999-12-31T23:59:59")) {
                        vector.set(index, getMaxDateText(postpone));
                    }

                }

            }
        }

        if (passThrough || usesFetchXml) {

            // Capture the column names in the order they are returned
            for (String key : (Set<String>) hashmap.keySet()) {

                if (!columnIndexes.containsKey(key)) {
                    columnIndexes.put(key, columnIndexes.size());
                }

            }

            FetchQuery fetchQueryCopy = new FetchQuery();
            fetchQueryCopy.setDetached(true);
            fetchQueryCopy.copyFrom(((ExecuteResult) props).getQuery(), true);
            pendingRows.add(fetchQueryCopy);
            return;
        }

        // Align the column indexes of every row returned by CRM with the captured columns.
        Vector rowValues = new Vector();
        rowValues.setSize(columnIndexes.size());

        for (String key : (Set<String>) hashmap.keySet()) {

            Integer position = (Integer) hashmap.get(key);

            if (usesQueryExpression && aliasByColumn.containsKey(key)) {
                key = aliasByColumn.get(key);
            }

            if (columnIndexes.containsKey(key)) {
                Integer columnIndex = (Integer) columnIndexes.get(key);

                if (combinedKeyColumns.containsKey(key)) {

                    int start = -1;
                    int end = -1;
                    int valuePosition = ((Integer) hashmap.get(key)).intValue();

                    StringBuilder sb = new StringBuilder();
                    sb.append(vector.get(valuePosition));
                    // Append the value of each combined column
                    ArrayList<String> alias = combinedKeyColumns.get(key);

                    for (int j = 0; j < alias.size(); j++) {
                        int combinedPosition = ((Integer) hashmap.get(alias.get(j))).intValue();
                        sb.append("|").append(vector.get(combinedPosition));
                    }

                    rowValues.set(columnIndex.intValue(), sb.toString());

                } else {
                    // Place data into the column captured for it.
                    rowValues.set(columnIndex.intValue(), vector.get(position.intValue()));
                }

            }

            if (referenceColumnAliases.containsKey(key)) {
                rowValues.set(((Integer) columnIndexes.get(referenceColumnAliases.get(key))).intValue(),
                        vector.get(position.intValue()));
            }

            if (mappingAttributes.size() > 0) {
                Enumeration<String> itAlias = mappingAttributes.keys();

                while (itAlias.hasMoreElements()) {

                    String theColumn = itAlias.nextElement();
                    ArrayList<String> alias = mappingAttributes.get(theColumn);
                    StringBuilder sb = new StringBuilder();

                    for (int j = 0; j < alias.size(); j++) {

                        String sourceColumn = alias.get(j);

                        if (hashmap.containsKey(sourceColumn)) {
                            Object sourceValue = vector.get(((Integer) hashmap.get(sourceColumn)).intValue());

                            if (sourceValue == null) {
                                sb.append("");
                            } else {
                                sb.append(sourceValue);
                            }

                            if (j + 1 < alias.size()) {
                                sb.append("|");
                            }

                        }

                    }

                    rowValues.set(((Integer) columnIndexes.get(theColumn)).intValue(), sb.toString());

                }

            }

        }

        if (hashmap.containsKey("rows@next")) {
            Integer pageno = (Integer) hashmap.get("rows@next");

            // Make room for the ColumnIndex
            if (!columnIndexes.containsKey("rows@next")) {
                columnIndexes.put("rows@next", columnIndexes.size());
            }
            int nextIndex = ((Integer) columnIndexes.get("rows@next")).intValue();
            if (rowValues.size() <= nextIndex) {
                rowValues.setSize(nextIndex + 1);
            }

            // Append the paging value
            rowValues.set(nextIndex, vector.get(pageno.intValue()));
        }

        context.getOutputParams().setValues(rowValues);
        context.getOutputParams().setColumnIndexes(columnIndexes);

        context.completeRequest();
    }

    /**
     * Maps all columns from an entity to the output structure.
     * Handles column name transformations and special field types.
     *
     * @param table The table reference
     * @param query The query expression
     * @param columnFilter Column metadata
     * @param hasJoins Whether the query has table joins
     * @throws ConnectorException2 if column mapping fails
     */
    private void mapEntityColumns(TableName table, QueryExpression2 query, ColumnFilter columnFilter, boolean hasJoins)
            throws ConnectorException2 {

        String tableString = "";
        String aliasString = "";
        if (hasJoins) {
            if (table != query.getTable()) {
                tableString = table.hasAlias() ? table.getAlias().toLowerCase() : table.getName().toLowerCase();
            }

            aliasString = table.hasAlias() ? table.getAlias().toLowerCase() : table.getName().toLowerCase();
        }

        for (int i = 0; i < columnFilter.size(); i++) {
            // ColumnIndex
            int columnIndex = columnIndexes.size();
            ColumnMetadata column = columnFilter.getColumn(i);

            String columnName = column.getProperty("internalcolumnname");
            if (StringUtils.isNullOrEmpty(columnName)) {
                columnName = column.getColumnName();
            }

            // Determine whether to add additional columns.
            boolean hasSourceColumn = column.hasSourceColumn();
            String key = StringUtils.isNullOrEmpty(tableString) ? columnName : tableString + "." + columnName;
            key = StringUtils.normalize(key);

            if (!columnIndexes.containsKey(key)) {
                columnIndexes.put(key, columnIndex);
            }

            if (hasSourceColumn) {
                // Map the source column to the same index

                String dataType = columnFilter.getProperty(i, "datasourcedatatype");
                String sourceColumn = columnFilter.getProperty(i, "sourcecolumnname");

                String sourceKey = StringUtils.isNullOrEmpty(tableString) ? sourceColumn : tableString + "." + sourceColumn;
                sourceKey = StringUtils.normalize(sourceKey);

                if (StringUtils.equalsIgnoreCase(dataType, "owner") || StringUtils.equalsIgnoreCase(dataType, "lookup")
                        || StringUtils.equalsIgnoreCase(dataType, "customer")) {

                    if (!columnIndexes.containsKey(sourceKey + "_id")) {
                        columnIndexes.put(sourceKey + "_id", columnIndex);
                    }

                } else {

                    if (!columnIndexes.containsKey(sourceKey)) {
                        columnIndexes.put(sourceKey, columnIndex);
                    }
                }

            }

            String aliasStr = "";

            String combineColumn = columnFilter.getProperty(i, "extracombinekey");
            String combineTypes = columnFilter.getProperty(i, "extracombinetype");

            if (!StringUtils.isNullOrEmpty(combineColumn) && !usesQueryExpression) {

                String[] extra = StringUtils.split(combineColumn, ",");
                String[] keyTypes = StringUtils.split(combineTypes, ",");

                ArrayList<String> alias = new ArrayList<String>();

                for (int j = 0; j < extra.length; j++) {

                    String keyName = "ExtraCombineKey_" + extra[j];

                    if (StringUtils.equalsIgnoreCase(keyTypes[j], "lookup")) {
                        keyName = keyName + "_id";
                    }

                    // Append its alias
                    if (!StringUtils.isNullOrEmpty(aliasString)) {
                        keyName = aliasString + "." + keyName;
                    }

                    alias.add(keyName);

                }

                String combineColumn2 = columnFilter.getProperty(i, "datasourcedatatype");

                if (StringUtils.equalsIgnoreCase(combineColumn2, "lookup")) {
                    combineColumn2 = columnFilter.getProperty(i, "sourcecolumnname") + "_id";
                } else {
                    combineColumn2 = columnFilter.getProperty(i, "sourcecolumnname");
                }

                if (StringUtils.isNullOrEmpty(tableString)) {
                    aliasStr = combineColumn2;
                } else {
                    aliasStr = StringUtils.format("{0}.{1}", new String[] { tableString, combineColumn2 });
                }

                combinedKeyColumns.put(aliasStr, alias);
            }

            String[] MappingAttribute = null;
            String MappingAttributeStr = column.getProperty("MappingAttribute");

            if (!StringUtils.isNullOrEmpty(MappingAttributeStr)) {
                MappingAttribute = StringUtils.split(MappingAttributeStr, true, ";");
            }

            if (MappingAttribute != null) {

                String tableName3 = column.getColumnName();

                if (StringUtils.isNullOrEmpty(tableString)) {
                    combineTypes = StringUtils.format("{0}", new String[] { tableName3 });
                } else {
                    combineTypes = StringUtils.format("{0}.{1}", new String[] { tableString, tableName3 });
                }

                ArrayList<String> ma = new ArrayList<String>();

                for (int k = 0; k < MappingAttribute.length; k++) {
                    String temp = MappingAttribute[k];
                    ma.add(temp);
                }

                mappingAttributes.put(combineTypes.toLowerCase(), ma);

            }

        }

    }

    /**
     * Finds a matching column expression for a reference column.
     *
     * @param column The column metadata containing reference information
     * @param query The query expression to search within
     * @return The matching column expression, or null if not found
     * @throws ConnectorException2 if match finding fails
     */
    private ColumnExpression findMatchingLink(ColumnMetadata column, QueryExpression2 query) throws ConnectorException2 {

        ColumnExpression columnExpression = null;
        ExpressionList expressionlist = query.getColumns();
        String sourceColumn = column.getProperty("sourcecolumnname");

        for (int i = 0; i < expressionlist.size(); i++) {

            ColumnExpression operator = (ColumnExpression) expressionlist.get(i);

            if (operator instanceof ColumnReference) {
                TableName table = operator.getTable();

                if (table == null) {
                    table = query.getTable();
                }

                ColumnFilter columnfilter = entityMetadataCache
                        .get(table.getName().toLowerCase());
                String sourceColumn2 = columnfilter.getProperty(operator.getColumnName(), "sourcecolumnname");

                if (StringUtils.equalsIgnoreCase(sourceColumn, sourceColumn2)) {

                    if (StringUtils.equalsIgnoreCase(column.getTableName(), table.getName())) {
                        return operator;
                    }

                }

            }

        }

        return columnExpression;

    }

    /**
     * Maps a single attribute/column to the output structure.
     * Handles aliases, reference columns, and special column types.
     *
     * @param table The table reference
     * @param query The query expression
     * @param operator The column expression
     * @param column Column metadata
     * @param userAlias Whether to prefix columns with the table alias
     * @throws ConnectorException2 if attribute mapping fails
     */
    private void mapAttribute(TableName table, QueryExpression2 query, ColumnExpression operator, ColumnMetadata column,
            boolean userAlias) throws ConnectorException2 {

        String aliasId2 = "";
        String tableString = "";
        String aliasId = "";

        int columnIndex = columnIndexes.size();
        String internalName = column.getProperty("internalcolumnname");
        boolean hasSourceColumn = column.hasSourceColumn();

        String columnKey = "";
        if (operator.hasAlias()) {

            if (operator instanceof FunctionExpression) {
                columnKey = operator.getAlias().toLowerCase();
            } else {
                columnKey = operator.getAlias().toLowerCase();
            }

            if (usesQueryExpression) {
                aliasByColumn.put(column.getProperty("sourcecolumnname"), operator.getAlias().toLowerCase());
            }

        } else if (operator instanceof FunctionExpression) {
            columnKey = operator.getLabel().toLowerCase();
        } else {
            columnKey = (StringUtils.isNullOrEmpty(internalName) ? column.getColumnName() : internalName).toLowerCase();
        }

        // Base column index upon the table alias
        if (userAlias) {
            tableString = table.hasAlias() ? table.getAlias().toLowerCase() : table.getName().toLowerCase();
            aliasId = table.hasAlias() ? table.getAlias().toLowerCase() : table.getName().toLowerCase();

        }

        if (!StringUtils.isNullOrEmpty(tableString) && !operator.hasAlias()) {
            columnKey = tableString + "." + columnKey;
        }

        String referenceName = column.getProperty("referencename");

        if (!StringUtils.isNullOrEmpty(referenceName) && StringUtils.isNullOrEmpty(column.getProperty("extracombinekey"))) {

            // Ensure whether to use the reference column or the actual relationship column
            ColumnExpression linkedColumn = findMatchingLink(column, query);

            if (linkedColumn != null) {

                if (userAlias && !linkedColumn.hasAlias()) {
                    referenceColumnAliases.put(
                            tableString + "." + linkedColumn.getLabel().toLowerCase() + "_" + referenceName, columnKey);
                } else {
                    referenceColumnAliases.put(linkedColumn.getLabel().toLowerCase() + "_" + referenceName,
                            columnKey);
                }

            } else {

                // Fall back to the column's own alias
                columnKey = operator.getLabel().toLowerCase();
                referenceColumnAliases.put(columnKey + "_" + referenceName, columnKey);
            }

        }

        if (!columnIndexes.containsKey(columnKey)) {
            columnIndexes.put(columnKey, columnIndex);
        }

        if (hasSourceColumn && !(operator instanceof FunctionExpression)) {
            // Map the source column to the same index.

            String dataType = column.getProperty("datasourcedatatype");
            String sourceKey = operator.hasAlias() ? operator.getAlias().toLowerCase() : column.getProperty("sourcecolumnname");

            if (usesQueryExpression) {
                sourceKey = column.getProperty("sourcecolumnname");
            }

            if (!StringUtils.isNullOrEmpty(tableString) && !operator.hasAlias()) {
                sourceKey = tableString + "." + sourceKey;
            }

            if (StringUtils.equalsIgnoreCase(dataType, "owner") || StringUtils.equalsIgnoreCase(dataType, "lookup")
                    || StringUtils.equalsIgnoreCase(dataType, "customer")) {
                // each sub-column reads its own part of the reference: _id, _name or _logicalname
                sourceKey = sourceKey + "_" + (StringUtils.isNullOrEmpty(referenceName) ? "id" : referenceName.toLowerCase());
            }

            if (!columnIndexes.containsKey(sourceKey)) {
                columnIndexes.put(sourceKey, columnIndex);
            }

        }

        String aliasStr = "";

        String combineColumn = column.getProperty("extracombinekey");
        String combineTypes = column.getProperty("extracombinetype");

        if (!StringUtils.isNullOrEmpty(combineColumn) && !usesQueryExpression) {

            String[] extra = StringUtils.split(combineColumn, ",");
            String[] keyTypes = StringUtils.split(combineTypes, ",");

            ArrayList<String> alias = new ArrayList<String>();

            for (int i = 0; i < extra.length; i++) {

                String keyName = "ExtraCombineKey_" + extra[i];

                if (StringUtils.equalsIgnoreCase(keyTypes[i], "lookup")) {
                    keyName = keyName + "_id";
                }

                // Append its alias
                if (!StringUtils.isNullOrEmpty(aliasId)) {
                    keyName = aliasId + "." + keyName;
                }

                alias.add(keyName);

            }

            String combineColumn2 = operator.hasAlias() ? operator.getAlias().toLowerCase() : column.getProperty("sourcecolumnname");

            if (operator.hasAlias()) {
                combineColumn2 = combineColumn2 + "_id";
            } else if (StringUtils.equalsIgnoreCase(column.getProperty("datasourcedatatype"), "lookup")) {
                if (StringUtils.isNullOrEmpty(tableString)) {
                    combineColumn2 = StringUtils.format("{0}_{1}",
                            new String[] { combineColumn2, "id" });
                } else {
                    combineColumn2 = StringUtils.format("{0}.{1}_id",
                            new String[] { tableString, combineColumn2 });
                }
            } else if (StringUtils.isNullOrEmpty(tableString)) {
                combineColumn2 = StringUtils.format("{0}", new String[] { combineColumn2 });
            } else {
                combineColumn2 = StringUtils.format("{0}.{1}",
                        new String[] { tableString, combineColumn2 });
            }

            combinedKeyColumns.put(combineColumn2, alias);

        }

        String[] MappingAttribute = null;
        String MappingAttributeStr = column.getProperty("MappingAttribute");

        if (!StringUtils.isNullOrEmpty(MappingAttributeStr)) {
            MappingAttribute = StringUtils.split(MappingAttributeStr, true, ";");
        }

        if (MappingAttribute != null && MappingAttribute.length > 1) {

            String tableName3 = "";

            if (operator.hasAlias()) {
                tableName3 = operator.getAlias().toLowerCase();
            } else {
                tableName3 = operator.hasAlias() ? operator.getAlias().toLowerCase() : column.getColumnName();
                if (StringUtils.isNullOrEmpty(tableString)) {
                    tableName3 = StringUtils.format("{0}", new String[] { tableName3 });
                } else {
                    tableName3 = StringUtils.format("{0}.{1}", new String[] { tableString, tableName3 });
                }
            }

            ArrayList<String> ma = new ArrayList<String>();

            for (int k = 0; k < MappingAttribute.length; k++) {
                String temp = MappingAttribute[k];

                // Append its alias
                temp = StringUtils.isNullOrEmpty(tableString) ? StringUtils.format("{0}", new String[] { temp })
                        : StringUtils.format("{0}.{1}", new String[] { tableString, temp });
                ma.add(temp);

            }

            mappingAttributes.put(tableName3.toLowerCase(), ma);

        }

    }

    /**
     * Maps entities and their attributes from a query expression.
     * Processes single entity and join queries, handling columns, functions, and joins.
     *
     * @param query The query expression to map
     * @param column_info Hashtable containing column metadata for each table
     * @throws ConnectorException2 if mapping fails
     */
    private void mapEntities(QueryExpression2 query, Hashtable<String, ColumnFilter> column_info) throws ConnectorException2 {

        columnIndexes.clear();
        combinedKeyColumns.clear();

        ExpressionList expressionList = query.getColumns();

        if (!query.hasJoins()) {

            TableName table = query.getTable();

            if (column_info.containsKey(table.getName().toLowerCase())) {

                for (int i = 0; i < expressionList.size(); i++) {

                    ColumnExpression operator = (ColumnExpression) expressionList.get(i);

                    if (operator instanceof FunctionExpression) {

                        FunctionExpression function = (FunctionExpression) operator;

                        for (int j = 0; j < function.getArguments().size(); j++) {

                            ValueExpression argument = function.getArguments().get(j);

                            if (argument instanceof AllColumnsExpression) {

                                ColumnFilter columnfilter = column_info.get(table.getName().toLowerCase());

                                for (int k = 0; k < columnfilter.size(); k++) {

                                    if (columnfilter.isColumnVisible(k)) {
                                        // Only map columns the filter allows
                                        mapAttribute(table, query, operator, columnfilter.getColumn(k), false);
                                    }

                                }

                            } else if (argument instanceof ColumnReference) {

                                String fetchTo = ((ColumnReference) argument).getColumnName();
                                mapAttribute(table, query, operator,
                                        column_info.get(table.getName().toLowerCase())
                                                .getColumn(fetchTo),
                                        false);
                            }

                        }

                    } else if (operator instanceof AllColumnsExpression) {
                        mapEntityColumns(table, query, column_info.get(table.getName().toLowerCase()), false);
                    } else {
                        String fetchTo = operator.getColumnName();
                        mapAttribute(table, query, operator,
                                column_info.get(table.getName().toLowerCase())
                                        .getColumn(fetchTo),
                                false);
                    }

                }

            }

        } else {

            for (int i = 0; i < expressionList.size(); i++) {

                ColumnExpression operator = (ColumnExpression) expressionList.get(i);
                TableName table = resolveLinkEntity(operator, query);

                if (table != null) {

                    if (operator instanceof AllColumnsExpression) {
                        // Map all columns of the resolved table
                        mapEntityColumns(table, query, column_info.get(table.getName().toLowerCase()), true);
                    } else if (operator instanceof FunctionExpression) {

                        FunctionExpression function = (FunctionExpression) operator;
                        for (int j = 0; j < function.getArguments().size(); j++) {

                            ValueExpression argument = function.getArguments().get(j);

                            if (argument instanceof AllColumnsExpression) {

                                ColumnFilter columnfilter = column_info.get(table.getName().toLowerCase());
                                for (int k = 0; k < columnfilter.size(); k++) {

                                    if (columnfilter.isColumnVisible(k)) {
                                        // Only map columns the filter allows
                                        mapAttribute(table, query, operator, columnfilter.getColumn(k), false);
                                    }

                                }

                            } else if (argument instanceof ColumnReference) {

                                ColumnReference reference = (ColumnReference) argument;
                                table = resolveLinkEntity(reference, query);

                                mapAttribute(table, query, operator, column_info.get(table.getName().toLowerCase())
                                        .getColumn(reference.getColumnName()), false);

                            }

                        }

                    } else {
                        String fetchTo = operator.getColumnName();
                        mapAttribute(table, query, operator,
                                column_info.get(table.getName().toLowerCase())
                                        .getColumn(fetchTo),
                                true);
                    }

                }

            }

        }

    }

    /**
     * Resolves which entity a column expression belongs to.
     * Handles both primary table and joined table columns.
     *
     * @param operator The column expression
     * @param query The query expression
     * @return TableName of the entity, or null if not found
     * @throws ConnectorException2 if resolution fails
     */
    private static TableName resolveLinkEntity(ColumnExpression operator, QueryExpression2 query) throws ConnectorException2 {

        TableName table;
        if (operator.getTable() == null) {
            table = query.getTable();
        } else {
            table = operator.getTable();
        }

        // Retrieve link
        if (StringUtils.equalsIgnoreCase(table.getName(), query.getTable().getName())
                || (table.hasAlias() && StringUtils.equalsIgnoreCase(table.getAlias(), query.getTable().getAlias()))) {
            return query.getTable();
        }

        TableName joinedTable = null;
        JoinDefinition joindefinition = null;

        for (int i = 0; i < query.getJoins().size(); i++) {

            joindefinition = query.getJoins().get(i);

            joinedTable = joindefinition.getTable();
            if (StringUtils.equalsIgnoreCase(table.getName(), joinedTable.getName())
                    || (table.hasAlias() && StringUtils.equalsIgnoreCase(table.getAlias(), joinedTable.getAlias()))) {
                break;
            }
            joinedTable = null;
        }

        return joinedTable;
    }

    /**
     * Translates the query's limit and offset into paging properties.
     *
     * @throws ConnectorException2 if paging configuration fails
     */
    private void applyPaging() throws ConnectorException2 {

        int pageLimit = connection.getInt(AttributeNames.PAGE_SIZE, 50);
        QueryExpression2 query2 = (QueryExpression2) query.getSelect();

        if (query2.getLimitClause() == null) {
            return;
        }

        int limitCount = query2.getLimit();
        int offset = query2.getOffset();

        if (offset < 0) {
            offset = 0;
        }

        if (limitCount > 0) {
            if (offset >= pageLimit) {
                int pageOffset;
                int pageNumber;
                int rowLimit;
                if (offset % pageLimit == 0) {
                    pageOffset = 0;
                    pageNumber = offset / pageLimit + 1;
                    rowLimit = limitCount;
                } else {
                    pageOffset = offset % pageLimit;
                    pageNumber = offset / pageLimit + 1;
                    rowLimit = pageOffset + limitCount;
                }

                properties.set(AttributeNames.ROW_LIMIT, (new StringBuilder()).append(rowLimit).append("")
                        .toString());
                properties.set(AttributeNames.ROW_OFFSET, (new StringBuilder()).append(pageOffset).append("")
                        .toString());
                if (StringUtils.isNullOrEmpty(properties.getProperty(AttributeNames.PAGE_NUMBER)) && pageNumber > 0) {
                    properties.set(AttributeNames.PAGE_NUMBER, (new StringBuilder()).append(pageNumber).append("")
                            .toString());
                }
            } else {
                int rowLimit;
                if (offset == 0) {
                    rowLimit = limitCount;
                } else {
                    rowLimit = offset + limitCount;
                }

                properties.set(AttributeNames.ROW_LIMIT, (new StringBuilder()).append(rowLimit).append("")
                        .toString());
                properties.set(AttributeNames.ROW_OFFSET, (new StringBuilder()).append(offset).append("")
                        .toString());
                // the first page holds the rows asked for
                properties.set(AttributeNames.PAGE_SIZE, String.valueOf(Math.min(rowLimit, pageLimit)));
            }
        }

    }

    /**
     * Reads paging information from the context.
     * Extracts result count, page count, and cookie for continuation.
     *
     * @throws ConnectorException2 if paging reading fails
     */
    private void readPagingInfo() throws ConnectorException2 {

        if (!StringUtils.isNullOrEmpty(context.getStringParam("rows@next"))) {

            String pageInfoStr = context.getStringParam("rows@next");

            String arr[] = StringUtils.split(pageInfoStr, "\r\n");

            for (int i = 0; i < arr.length; i++) {

                if (i == 0) {

                    int resultsReturned = StringUtils.toInt(arr[0], 0);
                    properties.set("resultsreturned", (new StringBuilder()).append(resultsReturned).append("").toString());

                } else if (i == 1) {

                    int pageCount = StringUtils.toInt(arr[1], 0);
                    properties.set("pagecount", (new StringBuilder()).append(pageCount).append("").toString());

                } else if (i == 2) {

                    String fetchXmlCookie = arr[2];
                    properties.set("cookiestring", fetchXmlCookie);

                }

            }

        }

    }

    /**
     * Applies paging to QueryExpression type queries.
     * Loads metadata, maps entities, and sets the QueryExpression parts.
     *
     * @throws ConnectorException2 if paging application fails
     */
    private void applyQueryPagingInfo() throws ConnectorException2 {

        QueryExpression2 queryExpression2 = (QueryExpression2) query.getSelect();

        try {
            loadEntityMetadata(queryExpression2);
            mapEntities(queryExpression2, entityMetadataCache);
            applyPaging();
            properties.set(AttributeNames.COLUMN_SET,
                    QueryExpressionXmlBuilder.getSourceColumns(queryExpression2, entityMetadataCache));
            properties.set(AttributeNames.CRITERIA,
                    QueryExpressionXmlBuilder.buildCriteriaXml(queryExpression2, entityMetadataCache));
            properties.set(AttributeNames.ORDERS,
                    QueryExpressionXmlBuilder.buildOrderBy(queryExpression2, entityMetadataCache));
        } catch (Exception exception) {
            throw new ConnectorException2("", ExceptionUtil.getMessage(exception),
                    exception);
        }

    }

    /**
     * Builds a FetchXML query from entity metadata and column set definitions.
     * 
     * @param column_set The column set definition of the view
     * @param entityName The name of the entity to query
     * @return String containing the complete FetchXML query
     */
    private String buildFetchXml(String column_set, String entityName) {

        Vector vector = new Vector();
        Vector vector2 = new Vector();
        Vector vector3 = new Vector();
        String filterDefinition = parseColumnSetFilter(column_set, vector, vector2, vector3);
        StringBuilder stringBuilder = new StringBuilder();
        String attributes = buildAttributeXml(vector);
        String orders = buildOrderXml(vector2, vector3);
        String filter = buildFilterXml(filterDefinition);
        stringBuilder.append(attributes);

        if (!StringUtils.isNullOrEmpty(orders)) {
            stringBuilder.append(orders);
        }

        if (!StringUtils.isNullOrEmpty(filter)) {
            stringBuilder.append(filter);
        }

        // Construct the fetch-xml string
        return StringUtils
                .format("<fetch version=\"1.0\" output-format=\"xml-platform\" mapping=\"logical\" distinct=\"false\">\r\n<entity name=\"{0}\">\r\n{1}</entity>\r\n</fetch>\r\n",
                        new String[] { entityName, stringBuilder.toString() });
    }

    /**
     * Returns the maximum date text, formatted once and cached.
     * 
     * @param dateValue The date value being replaced
     * @return String representing the formatted date
     * @throws ConnectorException2 if date conversion fails
     */
    private static String getMaxDateText(String dateValue) throws ConnectorException2 {
        if (maxDateText == null) {
            maxDateText = DateValue
                    .parse("9999-12-31T23:59:59", false, true)
                    .format("yyyy-MM-dd'T'HH:mm:sszzz");
        }

        return maxDateText;

    }

    /**
     * Loads and caches entity metadata for all tables in the query.
     * 
     * @param query The query expression to load metadata for
     * @throws ConnectorException2 if metadata loading fails
     */
    private void loadEntityMetadata(QueryExpression2 query) throws ConnectorException2 {
        ExpressionList expressionList = query.getTables();

        for (int i = 0; i < expressionList.size(); i++) {

            TableName source_table_name_TableName = (TableName) expressionList
                    .get(i);
            String source_table_name = source_table_name_TableName.getName();

            // Retrieve the column filters and attach them to a hashtable, so they can
            // be used later.
            if (!entityMetadataCache.containsKey(source_table_name.toLowerCase())) {
                ColumnFilter columnfilter = connection
                        .getColumnFilter(null, null, source_table_name);
                entityMetadataCache.put(source_table_name.toLowerCase(), columnfilter);
            }

        }

        expressionList = query.getJoins();

        for (int i = 0; i < expressionList.size(); i++) {
            JoinDefinition joindefinition = (JoinDefinition) expressionList
                    .get(i);
            String tableName = joindefinition.getTableName();

            // Retrieve the column filters and attach them to a hashtable, so they can
            // be used later.
            if (!entityMetadataCache.containsKey(tableName.toLowerCase())) {
                ColumnFilter columnfilter = connection
                        .getColumnFilter(null, null, tableName);
                entityMetadataCache.put(tableName.toLowerCase(), columnfilter);
            }

        }

    }

    /** --------------------------------------------------------
     * Private members of the class.
     * --------------------------------------------------------
     */

    // Set when the connection's QueryMethod is QueryExpression.
    private boolean usesQueryExpression;

    // Set when the FetchXML is passed through as given.
    private boolean passThrough;

    // Set when the FetchXML comes from a view.
    private boolean usesFetchXml;

    // Capture the rows that have been listed.
    private Vector<FetchQuery> pendingRows;

    // Cache the entity metadata
    private Hashtable<String, ColumnFilter> entityMetadataCache;

    // Capture the columnname and its position
    private HashMap columnIndexes;

    // Capture the (reference columns and their updated link name).
    private HashMap referenceColumnAliases;

    // Capture the combined columns and the columns that need to be combined into
    // the original column.
    private HashMap<String, ArrayList<String>> combinedKeyColumns;

    // Capture the columns and their alias.
    private Hashtable<String, String> aliasByColumn;

    private Hashtable<String, ArrayList<String>> mappingAttributes;

    private static String maxDateText = null;

}
