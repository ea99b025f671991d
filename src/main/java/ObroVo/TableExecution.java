package ObroVo;

/**
 * A table of a decomposed query: it pushes SELECT * FROM the table, with the conditions of the
 * WHERE clause that the ExecutionContext holds for it, straight to the data access below the
 * ExecModel.
 */
public class TableExecution implements ExecutionResult {
    private final MetadataConnection dataAccess;
    private final ExecModel model;
    private final TableName table;
    private final JoinType joinType;
    private final StatementTracker tracker;
    private final boolean distinct;
    private final ExecutionContext context;

    public TableExecution(MetadataConnection dataAccess, ExecModel model, TableName table, JoinType joinType,
            StatementTracker tracker, boolean distinct, ExecutionContext context) {
        this.dataAccess = dataAccess;
        this.model = model;
        this.table = table;
        this.joinType = joinType;
        this.tracker = tracker;
        this.distinct = distinct;
        this.context = context;
    }

    /**
     * The query that is pushed: every column of the table reference (without its joins) and the
     * pushed conditions.
     */
    public QueryExpression2 buildQuery() {
        QueryExpression2 scan = new QueryExpression2(context.getResolver());
        TableName source = table.hasJoin() ? table.withJoin(table.getAlias(), null) : table;
        scan.setTable(source);
        ExpressionList<ColumnExpression> columns = new ExpressionList<ColumnExpression>();
        columns.add(new AllColumnsExpression());
        scan.setSelectList(columns);
        ExpressionList<ValueExpression> conditions = new ExpressionList<ValueExpression>();
        for (ValueExpression condition : context.getConditions(table)) {
            conditions.add((ValueExpression) condition.clone());
        }
        scan.setWhere(conditions);
        scan.setDistinct(distinct);
        return scan;
    }

    @Override
    public ColumnAlterSpec open() throws Exception {
        if (dataAccess == null) {
            throw new Exception("No data access to read the table " + table.getName() + " from.");
        }
        tracker.enter();
        try {
            QueryExpression2 scan = buildQuery();
            QueryContext session = model.createContext(context.getSession(), new QueryExpression(scan), context.getParameters(), null);
            model.logQuery(session);
            if (ExecModel.tracing) {
                ExecModel.traceLine("*** Pushed table scan *** -> \n\t" + scan);
            }
            ExecModel.traceParams(context.getParameters(), "Pushed parameters: ");
            return dataAccess.executeQuery(session, context.getParameters(), context.getFetchSize());
        } finally {
            tracker.exit();
        }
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
