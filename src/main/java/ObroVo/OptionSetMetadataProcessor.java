package ObroVo;

import java.util.Vector;

public class OptionSetMetadataProcessor extends CrmCommandBase implements Executable, ResponseCollector {
    private Vector collected = new Vector();

    @Override
    public void execute(OperationContext crm) throws ConnectorException2 {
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
            ConnectionHelper.bindParameters(query, parameters, ValueFormatter2.DEFAULT_FORMATS);
            ValueExpression tableNameExpr = ConnectionHelper.findCondition(uteRelationship.getWhere(), "TableName", false);
            if (tableNameExpr != null)
            {
                tableName = tableNameExpr.getParameter().getString((String)null);
            }

            ValueExpression utilExpr = ConnectionHelper.findCondition(uteRelationship.getWhere(), "OptionSetString", false);
            if (utilExpr != null)
            {
                optionSetString = utilExpr.getParameter().getString((String)null);
            }

            utilExpr = ConnectionHelper.findCondition(uteRelationship.getWhere(), "OptionSetInt", false);
            if (utilExpr != null)
            {
                optionSetInt = utilExpr.getParameter().getString((String)null);
            }

            utilExpr = ConnectionHelper.findCondition(uteRelationship.getWhere(), "ColumnName", false);
            if (utilExpr != null)
            {
                columnName = utilExpr.getParameter().getString((String)null);
            }

            utilExpr = ConnectionHelper.findCondition(uteRelationship.getWhere(), "DisplayName", false);
            if (utilExpr != null)
            {
                displayName = utilExpr.getParameter().getString((String)null);
            }
        }
        catch (Exception ignored)
        {
            // filters that cannot be read stay unset
        }

        this.collected.clear();
        Object vale = null;
        if (StringUtils.isEmpty(tableName)) {
            ((CrmExecutor)crm).execute(this.messageBuilder.getEntityReader(), this.properties, this);
        } else {
            String resolvedTableName = this.metadataCache.resolveTableName(tableName);
            this.properties.put("table", resolvedTableName);
            ((CrmExecutor)crm).execute(new ColumnMetadataReader(), this.properties, this);
        }

        for(int i = 0; i < this.collected.size(); ++i) {
            ConnectionProperties2 keyValuePairs = (ConnectionProperties2)this.collected.get(i);
            String dataSourceDataType = keyValuePairs.get("DATASOURCEDATATYPE");
            if (StringUtils.equalsIgnoreCase(dataSourceDataType, "Picklist") || StringUtils.equalsIgnoreCase(dataSourceDataType, "state") || StringUtils.equalsIgnoreCase(dataSourceDataType, "status") || StringUtils.equalsIgnoreCase(dataSourceDataType, "MultiPicklist")
                    || StringUtils.equalsIgnoreCase(dataSourceDataType, "MultiSelectPicklistType")) {
                String vals = keyValuePairs.get("Values");
                String fieldName = keyValuePairs.get("columnname");
                String displayName2 = keyValuePairs.get("crmdisplayname");
                if (StringUtils.isEmpty(displayName) || StringUtils.equalsIgnoreCase(displayName2, displayName)) {
                    if (StringUtils.isEmpty(columnName) || StringUtils.equalsIgnoreCase(fieldName, columnName)) {
                        String[] rows = StringUtils.split(vals, "\n");

                        for(int j = 0; j < rows.length; ++j) {
                            String row = rows[j];
                            if (!StringUtils.isEmpty(row) && row.indexOf("\t") > -1) {
                                String label = row.substring(0, row.indexOf("\t"));
                                String value = row.substring(row.indexOf("\t") + 1, row.length());
                                if (value.indexOf("\t") > 0) {
                                    value = value.substring(0, value.indexOf("\t"));
                                }

                                if ((StringUtils.isEmpty(optionSetInt) || StringUtils.equalsIgnoreCase(value, optionSetInt)) && (StringUtils.isEmpty(optionSetString) || StringUtils.equalsIgnoreCase(label, optionSetString))) {
                                    this.writeColumnMetadata(keyValuePairs, crm);
                                    if (StringUtils.isEmpty(tableName)) {
                                        crm.setValue("TableName", "");
                                    } else {
                                        crm.setValue("TableName", tableName);
                                    }

                                    crm.setValue("OptionSetString", label);
                                    crm.setValue("OptionSetInt", value);
                                    crm.setValue("ColumnName", fieldName);
                                    crm.addRow();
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

    @Override
    public void addRecord(ConnectionProperties2 keyValuePairs) throws ConnectorException2 {
        this.collected.add(keyValuePairs);
    }

    private void writeColumnMetadata(ConnectionProperties2 keyValuePairs, OperationContext crm) throws ConnectorException2 {
        crm.setValue("TableName", crm.getString("tablename"));
        crm.setValue("IsReadOnly", keyValuePairs.get("ISREADONLY"));
        crm.setValue("DisplayName", keyValuePairs.get("crmdisplayname"));
        crm.setValue("Description", keyValuePairs.get("Description"));
        crm.setValue("DataType", keyValuePairs.get("SYSTEMDATATYPE"));
        crm.setValue("ColumnName", keyValuePairs.get("SOURCECOLUMNNAME"));
        crm.setValue("DataSourceDataType", keyValuePairs.get("DATASOURCEDATATYPE"));
    }
}
