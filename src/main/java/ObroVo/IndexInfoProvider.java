/*
 * Lists index-like rows for one table. It reads catalog, schema and table names from the request,
 * fetches that table's columns through the connection stored on the request under "connection",
 * and handles each column whose isCurrency() is true. For such a column it writes the index name,
 * base names and fixed key, unique and type values onto the request, then calls completeRequest
 * once per matching column. Any failure during the lookup is rethrown as a ConnectorException2
 * tagged "Core".
 */
package ObroVo;

public class IndexInfoProvider implements Executable
{
    /**
     * Both fields are overwritten at the start of each execute call and are not reset afterward.
     */
    private OperationContext request;
    private CoreConnection connection;
    
    @Override
    public String getText() {
        return null;
    }
    
    @Override
    public void execute(final OperationContext request) throws ConnectorException2 {
        this.request = request;
        this.connection = (CoreConnection)request.getRawAttribute("connection");
        ConnectionSession connectionSession = null;
        ColumnAlterSpec columnSpec = null;
        final String catalogName = this.request.getStringParam("catalogName");
        final String schemaName = this.request.getStringParam("schemaName");
        final String tableName = this.request.getStringParam("tableName");
        try {
            final MetadataOptions metadataOptions = new MetadataOptions();
            for (final ColumnMetadata columnMetadata2 : this.connection.getColumns(catalogName, schemaName, tableName, metadataOptions)) {
                if (columnMetadata2.isCurrency()) {
                    // The same parameter names are rewritten for every matching column, so each
                    // completeRequest call sees only the current column's values.
                    this.request.setStringParam("IndexName", ConnectionHelper.buildIndexName(columnMetadata2));
                    this.request.setStringParam("ColumnName", columnMetadata2.getColumnName());
                    this.request.setStringParam("BaseCatalogName", columnMetadata2.getCatalogName());
                    this.request.setStringParam("BaseSchemaName", columnMetadata2.getSchemaName());
                    this.request.setStringParam("TableName", columnMetadata2.getTableName());
                    this.request.setStringParam("IsKey", "true");
                    this.request.setStringParam("IsUnique", "true");
                    this.request.setStringParam("IndexType", "3");
                    this.request.completeRequest();
                }
            }
        }
        catch (Exception ex) {
            // The message is taken from StringUtils.getErrorMessage, and the original exception is
            // kept as the cause.
            throw new ConnectorException2("Core", StringUtils.getErrorMessage(ex), ex);
        }
        finally {
            if (columnSpec != null) {
                try {
                    columnSpec.close();
                }
                catch (Exception ex2) {}
            }
            if (connectionSession != null) {
                try {
                    connectionSession.close();
                }
                catch (Exception ex3) {}
            }
        }
    }
}
