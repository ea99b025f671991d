package ObroVo;

import java.util.IdentityHashMap;

/**
 * What the executables of one decomposed query share: the session and its parameters, the fetch
 * size, the dialect of the query and, per table reference, the conditions of the WHERE clause that
 * are pushed into the scan of that table.
 */
public class ExecutionContext {
    private final QueryContext session;
    private final EmptyList parameters;
    private final int fetchSize;
    private final ValueResolver resolver;
    private final IdentityHashMap<TableName, ExpressionList<ValueExpression>> conditions = new IdentityHashMap<TableName, ExpressionList<ValueExpression>>();

    public ExecutionContext(QueryContext session, EmptyList parameters, int fetchSize, ValueResolver resolver) {
        this.session = session;
        this.parameters = parameters == null ? new EmptyList() : parameters;
        this.fetchSize = fetchSize;
        this.resolver = resolver;
    }

    public QueryContext getSession() {
        return session;
    }

    public EmptyList getParameters() {
        return parameters;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * The dialect the pushed queries are written in.
     */
    public ValueResolver getResolver() {
        return resolver;
    }

    /**
     * Sets the conditions that the scan of the table reference applies; null or empty for none.
     */
    public void setConditions(TableName table, ExpressionList<ValueExpression> pushed) {
        if (pushed == null || pushed.isEmpty()) {
            conditions.remove(table);
        } else {
            conditions.put(table, pushed);
        }
    }

    /**
     * The conditions pushed into the scan of the table reference (an empty list for none).
     */
    public ExpressionList<ValueExpression> getConditions(TableName table) {
        ExpressionList<ValueExpression> pushed = conditions.get(table);
        return pushed == null ? new ExpressionList<ValueExpression>() : pushed;
    }
}
