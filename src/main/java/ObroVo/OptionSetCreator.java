/*
 * Creates or attaches an option set from a single-row INSERT. It reads the column values, probes
 * the server for an existing global option set and, when a table is named, for that table's
 * columns, then picks one of three messages and runs it through the context's CrmExecutor. Each
 * executed message reports its rows through collect into the shared records list, and each probe
 * clears that list first, so the probes must finish before the main message is cleared and run.
 * Afterwards it fails on the first unsuccessful record; otherwise it reports the affected row
 * count and one result row per record.
 */
package ObroVo;

import java.util.Hashtable;
import java.util.Vector;

public class OptionSetCreator extends CrmCommandBase implements Executable, ResponseCollector
{
    Vector records;
    
    public OptionSetCreator() {
        this.records = new Vector();
    }
    
    @Override
    public String getText() {
        return "";
    }
    
    @Override
    public void execute(final OperationContext request) throws ConnectorException2 {
        this.initialize(request);
        this.ensureSession();
        try {
            this.createOptionSet();
        }
        catch (ConnectorException2 ex) {
            // Connector errors raised by the work go through translateException.
            this.translateException(ex);
        }
    }
    
    @Override
    public void collect(final ConnectionProperties2 record) throws ConnectorException2 {
        // Called back by the executor for each result row; rows accumulate until the next clear.
        this.records.add(record);
    }
    
    private void createOptionSet() throws ConnectorException2 {
        final ScalarValue filter = this.query.getInsertValues();
        // An INSERT with a source query (INSERT-SELECT) is refused at the end of this method.
        if (filter.getSourceQuery() == null) {
            final ExpressionList items = filter.getColumns();
            final String OptionSetName = StringUtils.normalize(ConnectionHelper.findValueByName(items, "ColumnName"));
            final String DisplayName = ConnectionHelper.findValueByName(items, "DisplayName");
            final String OptionSetInt = ConnectionHelper.findValueByName(items, "OptionSetInt");
            String OptionSetString = ConnectionHelper.findValueByName(items, "DataSourceDataType");
            final String Description = ConnectionHelper.findValueByName(items, "Description");
            final String OptionSetInfo = ConnectionHelper.findValueByName(items, "OptionSetString");
            // The DataSourceDataType column sets the option set type and defaults to picklist when
            // absent or empty.
            if (StringUtils.isNullOrEmpty(OptionSetString)) {
                OptionSetString = "picklist";
            }
            this.properties.set(CrmConnectionKeys.type, OptionSetString);
            final String table = this.context.getStringParam("table");
            String entityName = null;
            // Without a table the entity set name stays null, which later selects the branch with
            // no entity.
            if (!StringUtils.isNullOrEmpty(table)) {
                entityName = this.metadataCache.getEntitySetName(table);
                this.properties.set(CrmConnectionKeys.entitySet, entityName);
            }
            this.properties.set(CrmConnectionKeys.schemaName, DisplayName);
            this.properties.set(CrmConnectionKeys.logicalName, OptionSetName);
            this.properties.set(CrmConnectionKeys.optionSetInt, OptionSetInt);
            this.properties.set(CrmConnectionKeys.description, Description);
            this.properties.set(CrmConnectionKeys.optionSetString, OptionSetInfo);
            Executable message = null;
            final boolean optionSetExists = this.optionSetExists(OptionSetName);
            // With an entity, an option set name that is empty or already a key of the column map
            // turns an existing global option set into an error, and otherwise uses the download
            // operation. A name that is not a column runs the upload operation instead, flagged as
            // global when the option set already exists.
            if (!StringUtils.isNullOrEmpty(entityName)) {
                final Hashtable names = this.loadDisplayNames(entityName);
                if (StringUtils.isNullOrEmpty(OptionSetName) || names.containsKey(OptionSetName)) {
                    if (optionSetExists) {
                        throw new ConnectorException2("CoreException", StringUtils.format("The Global OptionSet '{0}' is already exists", new String[] { OptionSetName }));
                    }
                    message = this.messageBuilder.getDownloadOperation();
                }
                else {
                    if (optionSetExists) {
                        this.properties.set(CrmConnectionKeys.globalOptionSet, "true");
                    }
                    message = this.messageBuilder.getUploadOperation();
                }
            }
            else if (optionSetExists) {
                message = this.messageBuilder.getDownloadOperation();
            }
            else {
                final String crmVersion = this.properties.getProperty("_persist_serverversion");
                if (!StringUtils.isNullOrEmpty(crmVersion) && CrmDeleteExecutor.isVersionBelow(crmVersion, 6)) {
                    throw new ConnectorException2("CoreException", "Batch INSERT queries (INSERT-SELECT) are not supported in CRM 4.0 and 2011.");
                }
                message = this.messageBuilder.newCreateOptionSetMessage();
            }
            // The probes above filled records, so the list is cleared before the main message
            // reports its rows.
            this.records.clear();
            ((CrmExecutor)this.context).execute(message, this.properties, this);
            int rowCount = 0;
            for (int rowIndex = 0; rowIndex < this.records.size(); ++rowIndex) {
                final ConnectionProperties2 record = (ConnectionProperties2) this.records.get(rowIndex);
                // A record without a success value counts as failed, and its errormessage becomes
                // the text of the thrown exception.
                if (!StringUtils.toBoolean(record.getProperty("success"), false)) {
                    throw new ConnectorException2("CoreException", record.getProperty("errormessage"));
                }
                ++rowCount;
            }
            this.context.setStringParam("@affectedrows", rowCount + "");
            this.context.completeRequest();
            // Every record has succeeded by this point, since the loop above throws on any
            // failure, so each record emits one row. With two records, @affectedrows is "2" and
            // two identical TableName/ColumnName/OptionSetInt rows follow.
            for (int rowIndex = 0; rowIndex < this.records.size(); ++rowIndex) {
                final ConnectionProperties2 record = (ConnectionProperties2) this.records.get(rowIndex);
                if (StringUtils.toBoolean(record.getProperty("success"), false)) {
                    this.context.setStringParam("TableName", table);
                    this.context.setStringParam("ColumnName", OptionSetName);
                    this.context.setStringParam("OptionSetInt", OptionSetInt);
                    this.context.completeRequest();
                }
            }
        }
        else {
            throw new ConnectorException2("CoreException", StringUtils.format("The table '{0}' does not support BULK operations.", new String[] { "OptionSetInfo" }));
        }
    }
    
    private boolean optionSetExists(final String OptionSetName) throws ConnectorException2 {
        this.records.clear();
        boolean ret = false;
        final Executable message = this.messageBuilder.getValidateOperation();
        ((CrmExecutor)this.context).execute(message, this.properties, this);
        for (int rowIndex = 0; rowIndex < this.records.size(); ++rowIndex) {
            final ConnectionProperties2 record = (ConnectionProperties2) this.records.get(rowIndex);
            // The match is exact and case-sensitive, and the first match ends the scan.
            if (record.getProperty("columnname").equals(OptionSetName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    private Hashtable<String, String> loadDisplayNames(final String entityName) throws ConnectorException2 {
        this.records.clear();
        // The table property is overwritten with the entity set name before ColumnMetadataReader
        // runs, and it stays set for the main message.
        this.properties.set("table", entityName);
        final Hashtable<String, String> names = new Hashtable<String, String>();
        ((CrmExecutor)this.context).execute(new ColumnMetadataReader(), this.properties, this);
        for (int rowIndex = 0; rowIndex < this.records.size(); ++rowIndex) {
            final ConnectionProperties2 record = (ConnectionProperties2) this.records.get(rowIndex);
            final String displayName = record.getProperty("crmdisplayname");
            final String columnName = record.getProperty("InternalColumnName");
            // Only rows with both a display name and an internal column name enter the map, keyed
            // by the internal name.
            if (!StringUtils.isNullOrEmpty(displayName)) {
                if (!StringUtils.isNullOrEmpty(columnName)) {
                    names.put(columnName, displayName);
                }
            }
        }
        return names;
    }
}
