/*
 * Produces one output row per option of picklist-style columns. processOptionSets reads five
 * optional filters from the query's WHERE clause and runs a metadata request through the
 * CrmExecutor with this object as collector. Each property set that collect receives is buffered;
 * afterwards each column's Values text is split into label and value pairs, filtered, and emitted
 * as rows through the operation context. execute needs a context that is a CrmExecutor.
 */
package ObroVo;

import java.util.Vector;

public class OptionSetMetadataProcessor extends CrmCommandBase implements Executable, ResponseCollector {
    private Vector collected = new Vector();

    @Override
    public void execute(OperationContext crm) throws ConnectorException2 {
        // initialize and ensureSession run before processing, which relies on the inherited query,
        // parameters, properties and messageBuilder; ConnectorException2 failures go to
        // translateException.
        initialize(crm);
        ensureSession();
        try
        {
            this.processOptionSets(crm, messageBuilder);
        }
        catch (ConnectorException2 ex)
        {
            translateException(ex);
        }
    }

    private void processOptionSets(OperationContext crm, CrmConnectionBase crmConnection) throws ConnectorException2 {
        String tableName = null;
        String optionSetString = null;
        String optionSetInt = null;
        String columnName = null;
        String displayName = null;
        try
        {
            JoinQueryExpression uteRelationship = query.getStatement();
            ConnectionHelper.bindStatementParameters(query, parameters, ValueFormatter2.DEFAULT_FORMATS);
            // Each filter is optional: a missing condition leaves its variable null, and a null or
            // empty filter means no filtering on that field.
            ValueExpression tableNameExpr = ConnectionHelper.findFirstMatchingExpression(uteRelationship.getWhere(), "TableName", false);
            if (tableNameExpr != null)
            {
                tableName = tableNameExpr.getParameter().getString((String)null);
            }

            ValueExpression utilExpr = ConnectionHelper.findFirstMatchingExpression(uteRelationship.getWhere(), "OptionSetString", false);
            if (utilExpr != null)
            {
                optionSetString = utilExpr.getParameter().getString((String)null);
            }

            utilExpr = ConnectionHelper.findFirstMatchingExpression(uteRelationship.getWhere(), "OptionSetInt", false);
            if (utilExpr != null)
            {
                optionSetInt = utilExpr.getParameter().getString((String)null);
            }

            utilExpr = ConnectionHelper.findFirstMatchingExpression(uteRelationship.getWhere(), "ColumnName", false);
            if (utilExpr != null)
            {
                columnName = utilExpr.getParameter().getString((String)null);
            }

            utilExpr = ConnectionHelper.findFirstMatchingExpression(uteRelationship.getWhere(), "DisplayName", false);
            if (utilExpr != null)
            {
                displayName = utilExpr.getParameter().getString((String)null);
            }
        }
        catch (Exception ex)
        {
            // filters that cannot be read stop the request
            if (ex instanceof ConnectorException2)
            {
                throw (ConnectorException2)ex;
            }
            // Other exceptions are wrapped in ConnectorException2 with an empty first argument and
            // the original message and cause.
            throw new ConnectorException2("", ExceptionUtil.getMessage(ex), ex);
        }

        // Rows from a previous execute are discarded, because collect appends to this instance's
        // list during the request below.
        this.collected.clear();
        Object vale = null;
        // Without a TableName filter the validate operation from messageBuilder runs. With one,
        // metadataCache maps the name to its entity set name, which is passed as the "table"
        // property to a ColumnMetadataReader.
        if (StringUtils.isEmpty(tableName)) {
            ((CrmExecutor)crm).execute(this.messageBuilder.getValidateOperation(), this.properties, this);
        } else {
            String resolvedTableName = this.metadataCache.getEntitySetName(tableName);
            this.properties.set("table", resolvedTableName);
            ((CrmExecutor)crm).execute(new ColumnMetadataReader(), this.properties, this);
        }

        for(int i = 0; i < this.collected.size(); ++i) {
            ConnectionProperties2 keyValuePairs = (ConnectionProperties2)this.collected.get(i);
            String dataSourceDataType = keyValuePairs.getProperty("DATASOURCEDATATYPE");
            // Only columns whose DATASOURCEDATATYPE matches one of the five picklist, state or
            // status types, ignoring case, are expanded. The DisplayName and ColumnName filters
            // then compare against crmdisplayname and columnname.
            if (StringUtils.equalsIgnoreCase(dataSourceDataType, "Picklist") || StringUtils.equalsIgnoreCase(dataSourceDataType, "state") || StringUtils.equalsIgnoreCase(dataSourceDataType, "status") || StringUtils.equalsIgnoreCase(dataSourceDataType, "MultiPicklist")
                    || StringUtils.equalsIgnoreCase(dataSourceDataType, "MultiSelectPicklistType")) {
                String vals = keyValuePairs.getProperty("Values");
                String fieldName = keyValuePairs.getProperty("columnname");
                String displayName2 = keyValuePairs.getProperty("crmdisplayname");
                if (StringUtils.isEmpty(displayName) || StringUtils.equalsIgnoreCase(displayName2, displayName)) {
                    if (StringUtils.isEmpty(columnName) || StringUtils.equalsIgnoreCase(fieldName, columnName)) {
                        // Values holds one option per line: label, tab, value, optionally followed
                        // by another tab and more text. "Active\t1\tx" gives label "Active" and
                        // value "1". Empty lines and lines without a tab are skipped.
                        String[] rows = StringUtils.split(vals, "\n");

                        for(int j = 0; j < rows.length; ++j) {
                            String row = rows[j];
                            if (!StringUtils.isEmpty(row) && row.indexOf("\t") > -1) {
                                String label = row.substring(0, row.indexOf("\t"));
                                String value = row.substring(row.indexOf("\t") + 1, row.length());
                                if (value.indexOf("\t") > 0) {
                                    value = value.substring(0, value.indexOf("\t"));
                                }

                                // OptionSetInt is compared with the value and OptionSetString with
                                // the label, each ignoring case and skipped when empty.
                                if ((StringUtils.isEmpty(optionSetInt) || StringUtils.equalsIgnoreCase(value, optionSetInt)) && (StringUtils.isEmpty(optionSetString) || StringUtils.equalsIgnoreCase(label, optionSetString))) {
                                    // writeColumnMetadata runs first. Its TableName and ColumnName
                                    // are then overwritten with the filter table name (or empty)
                                    // and the columnname property, and completeRequest emits the
                                    // row.
                                    this.writeColumnMetadata(keyValuePairs, crm);
                                    if (StringUtils.isEmpty(tableName)) {
                                        crm.setStringParam("TableName", "");
                                    } else {
                                        crm.setStringParam("TableName", tableName);
                                    }

                                    crm.setStringParam("OptionSetString", label);
                                    crm.setStringParam("OptionSetInt", value);
                                    crm.setStringParam("ColumnName", fieldName);
                                    crm.completeRequest();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public String getText() {
        return "";
    }

    /**
     * Called for each metadata reply during the request; entries are only appended, and
     * processOptionSets clears the list before each request.
     */
    @Override
    public void collect(ConnectionProperties2 keyValuePairs) throws ConnectorException2 {
        this.collected.add(keyValuePairs);
    }

    /**
     * Copies column attributes from the property set into the output parameters. TableName comes
     * from the context's "tablename" parameter, which processOptionSets replaces afterwards.
     */
    private void writeColumnMetadata(ConnectionProperties2 keyValuePairs, OperationContext crm) throws ConnectorException2 {
        crm.setStringParam("TableName", crm.getStringParam("tablename"));
        crm.setStringParam("IsReadOnly", keyValuePairs.getProperty("ISREADONLY"));
        crm.setStringParam("DisplayName", keyValuePairs.getProperty("crmdisplayname"));
        crm.setStringParam("Description", keyValuePairs.getProperty("Description"));
        crm.setStringParam("DataType", keyValuePairs.getProperty("SYSTEMDATATYPE"));
        crm.setStringParam("ColumnName", keyValuePairs.getProperty("SOURCECOLUMNNAME"));
        crm.setStringParam("DataSourceDataType", keyValuePairs.getProperty("DATASOURCEDATATYPE"));
    }
}
