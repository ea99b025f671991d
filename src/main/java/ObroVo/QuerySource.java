package ObroVo;

/**
 * A plan node that filters the rows around it by the values of a sub-query (the query of its
 * request), as an IN list does. The sub-query runs once (run, or load with its result); a valid
 * result becomes the node's values (getResults), which a subclass turns into SQL (getSql) or into
 * parameter lists for the source.
 */
public abstract class QuerySource extends AbstractNode {
    private final MetadataRequest request;
    private final boolean rowSet;
    private final boolean inList;
    private final IndexDefinition index;
    private final EvalContext settings;
    private SqlValue results;

    protected QuerySource(MetadataRequest request, String id, ExpressionNode parent, boolean rowSet, boolean inList,
            IndexDefinition index, EvalContext settings) {
        super(id, parent);
        this.request = request;
        this.rowSet = rowSet;
        this.inList = inList;
        this.index = index;
        this.settings = settings != null ? settings : new EvalContext(null, false);
    }

    /**
     * A node of the same kind over another sub-query.
     */
    protected abstract QuerySource newInstance(MetadataRequest request, String id, ExpressionNode parent, boolean rowSet,
            IndexDefinition index, EvalContext settings);

    /**
     * True when the result of the sub-query can be the node's values.
     */
    protected abstract boolean isValidResultSet(ColumnAlterSpec resultSet) throws Exception;

    /**
     * The values of the node from the result of the sub-query.
     */
    protected abstract SqlValue createResults(ColumnAlterSpec resultSet) throws Exception;

    public MetadataRequest getRequest() {
        return request;
    }

    /**
     * True when the values are rows of several columns rather than single values.
     */
    public boolean isRowSet() {
        return rowSet;
    }

    public boolean isInList() {
        return inList;
    }

    public IndexDefinition getIndexDefinition() {
        return index;
    }

    public EvalContext getSettings() {
        return settings;
    }

    /**
     * A copy of the node over the same sub-query, without values.
     */
    public QuerySource copy() {
        return newInstance(request, getName(), getParent(), rowSet, index, settings);
    }

    /**
     * Takes the result of the sub-query as the node's values; fails for a result the node cannot
     * use.
     */
    public void load(ColumnAlterSpec resultSet) throws Exception {
        if (!isValidResultSet(resultSet)) {
            throw new Exception("The sub-query of '" + getName() + "' returns a result that cannot be used as a list of values.");
        }
        results = createResults(resultSet);
    }

    /**
     * Runs the sub-query in the plan's context and takes its result.
     */
    public void run(PlanContext planContext) throws Exception {
        ColumnAlterSpec resultSet = planContext.execute(planContext.createContext(request.getQuery(), null));
        try {
            load(resultSet);
        } finally {
            resultSet.close();
        }
    }

    /**
     * The values of the node; fails before the sub-query ran.
     */
    public SqlValue getResults() throws Exception {
        if (results == null) {
            throw new Exception("The sub-query of '" + getName() + "' has not run.");
        }
        return results;
    }

    @Override
    public SqlValue fetch(FetchRequest fetchRequest) throws Exception {
        return getResults();
    }

    @Override
    public boolean isMultiValued() {
        return true;
    }
}
