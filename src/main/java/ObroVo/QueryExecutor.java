package ObroVo;

/**
 * Runs one table reference of a query plan: a subclass opens the result of the reference, and this
 * base drives it: run prepares the result, hands its rows to a receiver and reads them; describe
 * gives the values of its columns; columns gives its columns. Every opened result is released.
 */
public abstract class QueryExecutor {
    private final TableName table;
    private final JoinType joinType;
    private final ExecutionOptions options;
    private final boolean streaming;
    private final QueryContextProvider contexts;

    protected QueryExecutor(TableName table, JoinType joinType, ExecutionOptions options, boolean streaming, QueryContextProvider contexts) {
        this.table = table;
        this.joinType = joinType;
        this.options = options;
        this.streaming = streaming;
        this.contexts = contexts;
    }

    protected abstract void attachReceiver(Object result, Consumer receiver);

    /**
     * Reads the next rows; the number read, -1 when there are none.
     */
    protected abstract int readNext(Object result) throws Exception;

    protected abstract int readRowCount(Object result) throws Exception;

    protected abstract ResultMetadata describeColumns(Object result, ResultMetadata metadata) throws Exception;

    protected abstract void prepareResult(Object result) throws Exception;

    protected abstract Object openResult(NodeFactory nodeFactory, TableName name, ColumnMetadata[] complexColumns, ResultMetadata metadata,
            int mode) throws Exception;

    protected abstract void releaseResult(Object result) throws Exception;

    protected abstract ColumnMetadata[] resultColumns(Object result, NodeFactory nodeFactory) throws Exception;

    /**
     * True when the rows are read as they come rather than all at once.
     */
    protected boolean isStreaming() {
        return streaming || (options != null && options.isStreaming());
    }

    public TableName getTable() {
        return table;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    public QueryContext getContext() {
        return contexts == null ? null : contexts.getContext();
    }

    /**
     * Runs the reference and reads its rows (up to the most rows of the options); the number read.
     */
    public int run(NodeFactory nodeFactory, ColumnMetadata[] complexColumns, int mode, Consumer receiver) throws Exception {
        Object result = openResult(nodeFactory, table, complexColumns, null, mode);
        try {
            prepareResult(result);
            if (receiver != null) {
                attachReceiver(result, receiver);
            }
            int max = options == null ? -1 : options.getMaxRows();
            int total = 0;
            int read;
            while ((read = readNext(result)) > 0) {
                total += read;
                if (max > 0 && total >= max) {
                    break;
                }
            }
            return total;
        } finally {
            releaseResult(result);
        }
    }

    /**
     * The values of the columns of the first row of the reference, or null when it has none.
     */
    public ResultMetadata describe(NodeFactory nodeFactory, int mode) throws Exception {
        ResultMetadata metadata = new ResultMetadata();
        Object result = openResult(nodeFactory, table, null, metadata, mode);
        try {
            prepareResult(result);
            return describeColumns(result, metadata);
        } finally {
            releaseResult(result);
        }
    }

    /**
     * The columns of the reference, read with only its metadata asked for (mode 2).
     */
    public ColumnMetadata[] columns(NodeFactory nodeFactory) throws Exception {
        Object result = openResult(nodeFactory, table, null, null, QueryModeFlags.SCHEMA_ONLY);
        try {
            return resultColumns(result, nodeFactory);
        } finally {
            releaseResult(result);
        }
    }

    /**
     * The number of rows of the reference.
     */
    public int count(NodeFactory nodeFactory, int mode) throws Exception {
        Object result = openResult(nodeFactory, table, null, null, mode);
        try {
            prepareResult(result);
            return readRowCount(result);
        } finally {
            releaseResult(result);
        }
    }
}
