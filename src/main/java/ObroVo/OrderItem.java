package ObroVo;

/**
 * One item of an ORDER BY list: the sorted expression, the direction and where NULLs go.
 */
public class OrderItem implements Cloneable {
    private ValueExpression expression;
    private SortOrder sortOrder;
    private boolean nullOrderGiven;
    private boolean nullsFirst;

    public OrderItem(ValueExpression expression, SortOrder sortOrder) {
        this(expression, sortOrder, false, false);
    }

    /**
     * @param nullOrderGiven whether NULLS FIRST or NULLS LAST is given
     * @param nullsFirst     NULLS FIRST when set, NULLS LAST otherwise
     */
    public OrderItem(ValueExpression expression, SortOrder sortOrder, boolean nullOrderGiven, boolean nullsFirst) {
        this.expression = expression;
        this.sortOrder = sortOrder == null ? SortOrder.Asc : sortOrder;
        this.nullOrderGiven = nullOrderGiven;
        this.nullsFirst = nullsFirst;
    }

    public ValueExpression getExpression() {
        return expression;
    }

    public void setExpression(ValueExpression expression) {
        this.expression = expression;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public boolean isNullOrderGiven() {
        return nullOrderGiven;
    }

    public boolean isNullsFirst() {
        return nullsFirst;
    }

    /**
     * The name the item sorts by: the name of a column expression, else the SQL text.
     */
    public String getName() {
        if (expression instanceof ColumnExpression) {
            return ((ColumnExpression) expression).getName();
        }
        return String.valueOf(expression);
    }

    /**
     * The column name of a column expression, else null.
     */
    public String getColumnName() {
        return expression instanceof ColumnExpression ? ((ColumnExpression) expression).getColumnName() : null;
    }

    @Override
    public Object clone() {
        return new OrderItem(expression == null ? null : (ValueExpression) expression.clone(), sortOrder, nullOrderGiven, nullsFirst);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(expression).append(sortOrder == SortOrder.Desc ? " DESC" : " ASC");
        if (nullOrderGiven) {
            sb.append(nullsFirst ? " NULLS FIRST" : " NULLS LAST");
        }
        return sb.toString();
    }
}
