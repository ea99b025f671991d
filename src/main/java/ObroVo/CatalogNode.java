package ObroVo;

/**
 * A catalog in the object explorer tree; the schemas and tables of the catalog are its children.
 */
class CatalogNode extends DbNode
{
    private String name;

    public CatalogNode(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
