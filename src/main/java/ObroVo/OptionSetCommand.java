package ObroVo;

import java.util.Hashtable;
import java.util.Vector;

public class OptionSetCommand extends CrmCommandBase implements Executable, ResponseCollector
{
    private Vector results;

    public OptionSetCommand() {
        this.results = new Vector();
    }

    @Override
    public void collect(final ConnectionProperties2 connectionProperties2) throws ConnectorException2 {
        this.results.add(connectionProperties2);
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(final OperationContext requestContext2) throws ConnectorException2 {
        this.initialize(requestContext2);
        this.ensureSession();
        try {
            this.applyOptionSet();
        }
        catch (ConnectorException2 ex) {
            this.translateException(ex);
        }
    }

    private void applyOptionSet() throws ConnectorException2 {
        final BinaryValue rootExpression = this.query.getUpdate();
        if (rootExpression.getSelect() != null) {
            throw new ConnectorException2("CoreException", "The Global OptionSet exists multi-rows, Please specify one of the rows");
        }
        this.applyQueryFilters(this.query, this.properties);
        final String property = this.properties.getProperty("Table");
        final String normalizeName = StringUtils.normalizeName(this.properties.getProperty("ColumnName"));
        final String property2 = this.properties.getProperty("OptionSetInt");
        final ExpressionList arguments = rootExpression.getColumns();
        final String valueByName = ConnectionHelper.findValueByName(arguments, "OptionSetString");
        if (StringUtils.isNullOrEmpty(property2)) {
            throw new ConnectorException2("CoreException", "The Column 'OptionSetValue' is invalid.");
        }
        if (StringUtils.isNullOrEmpty(property)) {
            this.properties.set(AttributeNames.displayNameAttribute, ConnectionHelper.findValueByName(arguments, "DisplayName"));
        }
        else {
            if (StringUtils.isNullOrEmpty(valueByName)) {
                throw new ConnectorException2("CoreException", "The Column 'OptionSetString' is invalid.");
            }
            final String resolveTableName = this.metadataCache.getEntitySetName(property);
            if (!this.getTableColumnMap(resolveTableName).containsKey(normalizeName)) {
                throw new ConnectorException2("CoreException", StringUtils.format("The column {0} does not belong to the table {1}.", new String[] { normalizeName, resolveTableName }));
            }
            this.properties.set(AttributeNames.entitySet, resolveTableName);
        }
        this.properties.set(AttributeNames.schemaName, normalizeName);
        this.properties.set(AttributeNames.optionSetInt, property2);
        this.properties.set(AttributeNames.optionSetString, valueByName);
        this.results.clear();
        ((CrmExecutor)this.context).execute(this.messageBuilder.getCloneOperation(), this.properties, this);
        int n = 0;
        for (int i = 0; i < this.results.size(); ++i) {
            final ConnectionProperties2 connectionProperties2 = (ConnectionProperties2)this.results.get(i);
            if (!StringUtils.parseBoolean(connectionProperties2.getProperty("success"), false)) {
                throw new ConnectorException2("CoreException", connectionProperties2.getProperty("errormessage"));
            }
            ++n;
        }
        this.context.setStringParam("@affectedrows", n + "");
        this.context.completeRequest();
        for (int j = 0; j < this.results.size(); ++j) {
            if (StringUtils.parseBoolean(((ConnectionProperties2)this.results.get(j)).getProperty("success"), false)) {
                this.context.setStringParam("TableName", property);
                this.context.setStringParam("ColumnName", normalizeName);
                this.context.setStringParam("OptionSetInt", property2);
                this.context.completeRequest();
            }
        }
    }

    private Hashtable<String, String> getTableColumnMap(final String s) throws ConnectorException2 {
        this.results.clear();
        this.properties.set("table", s);
        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
        final ColumnMetadataReader columnMetadataReader = new ColumnMetadataReader();
        ((CrmExecutor)this.context).execute(columnMetadataReader, this.properties, this);
        for (int i = 0; i < this.results.size(); ++i) {
            final ConnectionProperties2 connectionProperties2 = (ConnectionProperties2)this.results.get(i);
            final String property = connectionProperties2.getProperty("crmdisplayname");
            final String property2 = connectionProperties2.getProperty("InternalColumnName");
            if (!StringUtils.isNullOrEmpty(property)) {
                if (!StringUtils.isNullOrEmpty(property2)) {
                    hashtable.put(property2, property);
                }
            }
        }
        return hashtable;
    }
}
