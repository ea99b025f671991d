package ObroVo;

/**
 * A SELECT statement: select list, FROM list with join chains, WHERE, GROUP BY, HAVING,
 * ORDER BY, LIMIT/OFFSET and DISTINCT (see QueryExpressionNode).
 */
public class QueryExpression2 extends QueryExpressionNode {

    /**
     * An empty SELECT in the given dialect (null for the default one).
     */
    public QueryExpression2(ValueResolver resolver) {
        super(resolver);
    }

    @Override
    public Object clone() {
        QueryExpression2 copy = new QueryExpression2(resolver);
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Sets the WHERE condition to the AND of the conditions of the list (none for an empty list).
     */
    public void setWhere(ExpressionList conditions) {
        AbstractTask condition = null;
        if (conditions != null) {
            for (Object item : conditions) {
                AbstractTask next = (AbstractTask) item;
                condition = condition == null ? next : new LogicalFilter(condition, LogicalOperator.And, next);
            }
        }
        setWhere(condition);
    }

    public boolean hasJoins() {
        return !getJoins().isEmpty();
    }

    /**
     * Finds the table reference of the FROM list or of a join with the given alias or, when no
     * alias matches, the given name; null when there is none.
     */
    public TableName findTable(String aliasOrName) {
        if (aliasOrName == null) {
            return null;
        }
        TableName byName = null;
        for (TableName t : tables) {
            for (TableName current = t; current != null; current = current.hasJoin() ? current.getJoin().getTable() : null) {
                if (aliasOrName.equalsIgnoreCase(current.getAlias())) {
                    return current;
                }
                if (byName == null && (aliasOrName.equalsIgnoreCase(current.getName()) || aliasOrName.equalsIgnoreCase(current.getFullName()))) {
                    byName = current;
                }
            }
        }
        return byName;
    }

    /**
     * Finds the item of the select list with the given alias (or name, for an item without alias)
     * that refers to the given table; a null table matches any. Null when there is none.
     */
    public ColumnExpression findColumn(String tableAliasOrName, String alias) {
        if (alias == null) {
            return null;
        }
        for (ColumnExpression column : columns) {
            String label = column.hasAlias() ? column.getAlias() : column.getName();
            if (!alias.equalsIgnoreCase(label)) {
                continue;
            }
            if (tableAliasOrName == null || column.getTable() == null || column.refersTo(tableAliasOrName)) {
                return column;
            }
        }
        return null;
    }
}
