package ObroVo;

import java.util.List;

/**
 * A user defined view in the user views tree: its catalog, schema and name, and its columns once
 * they are loaded, or the message of the error that loading them gave.
 */
class ViewNode extends DbNode
{
    private String catalog;
    private String schema;
    private String name;
    private List<ColumnInfo> columns;
    private String error;

    public ViewNode(final String catalog, final String schema, final String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public List<ColumnInfo> getColumns() {
        return this.columns;
    }

    public void setColumns(final List<ColumnInfo> columns) {
        this.columns = columns;
    }

    public String getErrorMessage() {
        return this.error;
    }

    public void setError(final String error) {
        this.error = error;
    }
}
