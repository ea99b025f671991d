package ObroVo;

/**
 * A CREATE TABLE statement: the table, its column definitions (Column objects, set with
 * setColumns), whether it is a TEMP/TEMPORARY table and IF NOT EXISTS.
 */
public class CreateRequest extends JoinQueryExpression {

    private String tableModifier = "";

    private boolean ifNotExists;

    public CreateRequest(ValueResolver resolver) {
        super(resolver);
    }

    /**
     * The word between CREATE and TABLE, such as TEMP or TEMPORARY; empty when there is none.
     */
    public String getTableModifier() {
        return tableModifier;
    }

    public void setTableModifier(String tableModifier) {
        this.tableModifier = tableModifier;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public void setIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;
    }

    /**
     * Puts the table into the given catalog.
     */
    public void setCatalog(String catalog) {
        if (table != null) {
            table = new TableName(catalog, table.getSchema(), table.getName(), table.getAlias());
        }
    }

    /**
     * Puts the table into the given schema.
     */
    public void setSchema(String schema) {
        if (table != null) {
            table = new TableName(table.getCatalog(), schema, table.getName(), table.getAlias());
        }
    }

    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (table != null) {
            table.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        CreateRequest copy = new CreateRequest(resolver);
        copy.copyFrom(this);
        copy.tableModifier = tableModifier;
        copy.ifNotExists = ifNotExists;
        return copy;
    }
}
