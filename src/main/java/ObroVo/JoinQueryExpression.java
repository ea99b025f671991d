package ObroVo;

/**
 * Base of every parsed SQL statement: the dialect it was read with, the table it works on, its
 * column list (the select list of a SELECT, the assignments of an UPDATE, the columns of an
 * INSERT) and its WHERE condition. Subclasses are the SELECT nodes (QueryExpressionNode), the
 * data changing statements and the DDL and utility statements. toString renders the statement
 * as SQL in its dialect.
 */
public abstract class JoinQueryExpression implements Cloneable {
    protected ValueResolver resolver;
    protected TableName table;
    protected ExpressionList<ColumnExpression> columns = new ExpressionList<ColumnExpression>();
    protected AbstractTask where;

    protected JoinQueryExpression(ValueResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Hands the statement and its parts to the visitor.
     */
    public abstract void accept(StatementVisitor2 visitor) throws Exception;

    @Override
    public abstract Object clone();

    /**
     * Copies the parts kept by this base class from another statement; the table, the column
     * list and the condition are copied, not shared.
     */
    protected void copyFrom(JoinQueryExpression other) {
        this.resolver = other.resolver;
        this.table = other.table == null ? null : (TableName) other.table.clone();
        this.columns = copyList(other.columns);
        this.where = other.where == null ? null : (AbstractTask) other.where.clone();
    }

    /**
     * A copy of the list with every element cloned.
     */
    @SuppressWarnings("unchecked")
    protected static <T> ExpressionList<T> copyList(ExpressionList<T> list) {
        if (list == null) {
            return null;
        }
        ExpressionList<T> copy = new ExpressionList<T>(list.size());
        for (T item : list) {
            Object element = item;
            if (item instanceof ValueExpression) {
                element = ((ValueExpression) item).clone();
            } else if (item instanceof TableName) {
                element = ((TableName) item).clone();
            } else if (item instanceof OrderItem) {
                element = ((OrderItem) item).clone();
            } else if (item instanceof JoinDefinition) {
                element = ((JoinDefinition) item).clone();
            }
            copy.add((T) element);
        }
        return copy;
    }

    /**
     * The dialect the statement was read with and is written in.
     */
    public ValueResolver getResolver() {
        return resolver;
    }

    public TableName getTable() {
        return table;
    }

    public void setTable(TableName table) {
        this.table = table;
    }

    /**
     * The name of the statement's table, or null when it has none.
     */
    public String getTableName() {
        TableName t = getTable();
        return t == null ? null : t.getName();
    }

    /**
     * True when the statement reads more than one table, through joins.
     */
    public boolean isMultiTable() {
        TableName t = getTable();
        return t != null && t.hasJoin();
    }

    public ExpressionList<ColumnExpression> getColumns() {
        return columns;
    }

    @SuppressWarnings("unchecked")
    public void setColumns(ExpressionList columns) {
        this.columns = columns;
    }

    /**
     * The WHERE condition, or null.
     */
    public AbstractTask getWhere() {
        return where;
    }

    public void setWhere(AbstractTask where) {
        this.where = where;
    }

    /**
     * The statement as SQL of its dialect.
     */
    @Override
    public String toString() {
        try {
            return DatabaseProvider.create(resolver).formatQuery(this);
        } catch (Exception e) {
            return getClass().getSimpleName() + (getTable() == null ? "" : " " + getTable());
        }
    }
}
