package ObroVo;

/**
 * A sub-query of a decomposed query (a derived table of the FROM list): it runs through the
 * ExecModel again, so the sub-query itself is evaluated and, where needed, decomposed.
 */
public class SelectExecution implements ExecutionResult {
    private final MetadataConnection dataAccess;
    private final ExecModel model;
    private final QueryExpressionNode query;
    private final JoinType joinType;
    private final StatementTracker tracker;
    private final boolean distinct;
    private final ExecutionContext context;

    public SelectExecution(MetadataConnection dataAccess, ExecModel model, QueryExpressionNode query, JoinType joinType,
            StatementTracker tracker, boolean distinct, ExecutionContext context) {
        this.dataAccess = dataAccess;
        this.model = model;
        this.query = query;
        this.joinType = joinType;
        this.tracker = tracker;
        this.distinct = distinct;
        this.context = context;
    }

    @Override
    public ColumnAlterSpec open() throws Exception {
        tracker.enter();
        try {
            QueryExpressionNode statement = query;
            if (distinct && !query.isDistinct()) {
                statement = (QueryExpressionNode) query.clone();
                statement.setDistinct(true);
            }
            QueryContext session = model.createContext(context.getSession(), new QueryExpression(statement), context.getParameters(), null);
            ExecModel.traceLine("*** Sub-query of the decomposed query *** -> \n\t" + statement);
            return model.executeQuery(session, context.getParameters(), context.getFetchSize());
        } finally {
            tracker.exit();
        }
    }

    /**
     * The data access below the ExecModel that the sub-query's own scans reach.
     */
    public MetadataConnection getDataAccess() {
        return dataAccess;
    }

    @Override
    public JoinType getJoinType() {
        return joinType;
    }

    @Override
    public boolean isDistinct() {
        return distinct;
    }
}
