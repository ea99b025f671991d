package ObroVo;

/**
 * A named item of a statement: a select list item, an assignment or a column of a column list.
 * It has a name and an optional alias and, for literals, assignments and sub-queries, the value
 * expression it stands for. Subclasses are column references, function calls, literals and
 * wrapped expressions.
 */
public abstract class ColumnExpression extends ValueExpression {

    private final String name;

    private final String alias;

    private boolean resolved;

    protected ColumnExpression(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    /**
     * The column or function name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * The name of the referenced column.
     */
    public String getColumnName() {
        return this.name;
    }

    /**
     * The alias, or null when the item has none.
     */
    public String getAlias() {
        return this.alias;
    }

    public boolean hasAlias() {
        return this.alias != null;
    }

    /**
     * The name of the item in a result: the alias when there is one, else the name.
     */
    public String getLabel() {
        if (hasAlias()) {
            return this.alias;
        }
        return this.name != null ? this.name : toString();
    }

    /**
     * True when the name matches the given name, ignoring case.
     */
    public boolean matchesName(String columnName) {
        return this.name != null && this.name.equalsIgnoreCase(columnName);
    }

    /**
     * The table the item refers to, or null.
     */
    public TableName getTable() {
        return null;
    }

    /**
     * The qualified name of the table the item refers to, or null.
     */
    public String getTableName() {
        TableName table = getTable();
        return table == null ? null : table.getQualifiedName();
    }

    /**
     * True when the item refers to the table with the given name or alias.
     */
    public boolean refersTo(String tableName) {
        TableName table = getTable();
        if (table == null || tableName == null) {
            return false;
        }
        return tableName.equalsIgnoreCase(table.getName()) || tableName.equalsIgnoreCase(table.getAlias())
                || tableName.equalsIgnoreCase(table.getQualifiedName());
    }

    /**
     * True when the item is an aggregate or contains one.
     */
    public boolean isAggregate() {
        return false;
    }

    /**
     * True when the item takes part in the statement; every item does unless a subclass says
     * otherwise.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * The value expression of the item (an assigned value, a literal, a sub-query), or null.
     */
    public ValueExpression getValueExpression() {
        return null;
    }

    public boolean hasValue() {
        return getValueExpression() != null;
    }

    /**
     * True when the value of the item is a statement parameter.
     */
    public boolean isParameter() {
        ValueExpression value = getValueExpression();
        return value instanceof ParameterInfo && ((ParameterInfo) value).isPlaceholder();
    }

    /**
     * True when the value of the item is a literal.
     */
    @Override
    public boolean isConstant() {
        ValueExpression value = getValueExpression();
        return value != null && value.isConstant();
    }

    @Override
    public boolean hasParameter() {
        ValueExpression value = getValueExpression();
        return value != null && value.hasParameter();
    }

    /**
     * The value of the item's value expression; NULL when it has none.
     */
    @Override
    public BoundParameter getParameter() {
        ValueExpression value = getValueExpression();
        return value == null ? BoundParameter.empty() : value.getParameter();
    }

    /**
     * True once the item has been bound to its source (a table column or a select item).
     */
    public boolean isResolved() {
        return this.resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    protected void copyFrom(ValueExpression other) {
        super.copyFrom(other);
        if (other instanceof ColumnExpression) {
            this.resolved = ((ColumnExpression) other).resolved;
        }
    }

    @Override
    public String toString() {
        ValueExpression value = getValueExpression();
        if (value != null) {
            return value.toString();
        }
        return this.name == null ? "" : this.name;
    }
}
