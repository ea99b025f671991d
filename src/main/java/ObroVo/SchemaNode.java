package ObroVo;

/**
 * A schema of a catalog in the object explorer tree; the tables of the schema are its children.
 */
class SchemaNode extends DbNode
{
    private String catalog;
    private String schema;

    public SchemaNode(final String catalog, final String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    @Override
    public String getName() {
        return this.schema;
    }
}
