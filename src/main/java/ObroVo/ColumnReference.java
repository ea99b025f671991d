package ObroVo;

/**
 * A reference to a column, optionally prefixed by a table, with an optional alias. In an
 * INSERT or UPDATE it also holds the value assigned to the column.
 */
public class ColumnReference extends ColumnExpression {

    private final TableName table;

    private final ValueExpression value;

    public ColumnReference(String name) {
        this(null, name, null, null);
    }

    public ColumnReference(String name, String alias) {
        this(null, name, alias, null);
    }

    public ColumnReference(String name, ValueExpression value) {
        this(null, name, null, value);
    }

    public ColumnReference(TableName table, String name) {
        this(table, name, null, null);
    }

    public ColumnReference(TableName table, String name, String alias) {
        this(table, name, alias, null);
    }

    public ColumnReference(TableName table, String name, ValueExpression value) {
        this(table, name, null, value);
    }

    public ColumnReference(TableName table, String name, String alias, ValueExpression value) {
        super(name, alias);
        this.table = table;
        this.value = value;
        if (value != null) {
            value.attach(this);
        }
    }

    @Override
    public TableName getTable() {
        return this.table;
    }

    /**
     * The value assigned to the column, or null.
     */
    @Override
    public ValueExpression getValueExpression() {
        return this.value;
    }

    @Override
    public Object clone() {
        ColumnReference copy = new ColumnReference(this.table, getName(), getAlias(),
                this.value == null ? null : (ValueExpression) this.value.clone());
        copy.copyFrom(this);
        return copy;
    }

    /**
     * The reference as SQL text: the table prefix, when there is one, and the column name.
     */
    @Override
    public String toString() {
        String column = getName() == null ? "" : getName();
        if (this.table == null) {
            return column;
        }
        return this.table.getAliasOrName() + "." + column;
    }
}
