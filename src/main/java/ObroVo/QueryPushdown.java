/*
 * Runs one table reference of a query plan against a pushdown provider and adapts the returned
 * result to the executor base class. openResult enters executeQuery, which picks a pivot, join,
 * table-valued function or sub-query path and builds a query node where one applies. Query
 * expression, nested and composite nodes go to executeFragment; everything else goes to
 * executeRequest, which serves system, function, cached, sliced and plain pushed queries.
 * prepareResult, describeColumns, readNext and readRowCount then drive the result, and they share
 * the schemaPushed flag: describeColumns only builds metadata while a prior initialization or
 * successful fetch has set it.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryPushdown extends QueryExecutor {
    /**
     * Default connection for plain pushed queries, directly pushed mocked parts and sliced
     * results; semi-join requests in executeRequest use the provider's semi-join connection
     * instead.
     */
    private MetadataConnection connection;

    private DataAccessProvider pushdownProvider;

    /**
     * Set by initializeResult and by a successful fetchNext, cleared by addColumns when there is
     * no row to describe; addColumns only reads values while it is true.
     */
    private boolean schemaPushed = false;

    /**
     * True only when the join type given to the constructor is LEFT_SEMI; passed to every planning
     * call and used to pick the semi-join connection.
     */
    private boolean leftSemi;
    /**
     * Read once from the UseRSBTime option, defaulting to false, and handed to every ColumnValue
     * built in addColumns.
     */
    private boolean useRsbTime;

    QueryPushdown(MetadataConnection con, DataAccessProvider provider, TableName name, JoinType leftSemi, ExecutionOptions se, boolean pushed, QueryContextProvider provider2) {
        // The base class receives the JoinType itself, while this class keeps only the boolean
        // derived below.
        super(name, leftSemi, se, pushed, provider2);

        this.connection = con;
        this.pushdownProvider = provider;
        this.leftSemi = leftSemi == JoinType.LEFT_SEMI;
        this.useRsbTime = provider.getClientConfig().getBool(ProviderOption.UseRSBTime, false);
    }

    protected ColumnMetadata[] getColumns(ColumnAlterSpec result, NodeFactory nodeFactory) throws Exception {
        return result.getColumns();
    }

    protected void closeResult(ColumnAlterSpec result) throws Exception {
        if (result != null)
            result.close();
    }

    /**
     * Chooses how the reference is executed and runs it inside an ExecModel trace scope. The
     * returned result is open and must later be released through closeResult.
     */
    protected ColumnAlterSpec executeQuery(NodeFactory nodeFactory, TableName name, ColumnMetadata[] complexColumns, ResultMetadata md, int mode) throws Exception {
        // The message is only composed when tracing is on, so no string building happens
        // otherwise.
        String logMessage = ExecModel.tracing ? ("Composing query to push into '" + this.connection + "'") : "";
        boolean federated = false;
        QueryExpressionNode qNode = null;

        // Pivot path: the source is planned, the node of its first query is taken as the pivot
        // input, and getColumnNames supplies explicit column names or null when the source columns
        // suffice.
        if (name.getPivot() != null) {
            QueryPlan spr = nodeFactory.plan(leftSemi, name, this.pushdownProvider.getClientConfig());
            QueryExpressionNode source = spr.getQueries()[0].getSelect();

            qNode = nodeFactory.buildPivotQuery(source, name, getColumnNames(source.getColumns(), name, nodeFactory, complexColumns, md));

            if ((qNode != null) && (ExecModel.tracing))
                logMessage = "*** Construct and execute internal " + ((name.getPivot().getMode() == PivotMode.PIVOT) ? "pivot" : "unpivot") + " query ***\n\t" + qNode;
        } else if (name.getJoin() != null) {
            String tableName = name.getName();

            // Join names with this prefix are marked federated and get no node, so they fall
            // through to executeRequest; any other join is planned and its first query node is run
            // as a fragment.
            if (!StringUtils.isEmpty(tableName) && tableName.startsWith("mj1234567890"))
                federated = true;
            else {
                QueryPlan spr = nodeFactory.plan(leftSemi, name, this.pushdownProvider.getClientConfig());
                qNode = spr.getQueries()[0].getSelect();
            }

            if (ExecModel.tracing)
                logMessage = federated ? "*** Pushing join ***" : "*** Executing nested join ***";
        } else if (name.isFunction()) {
            if (ExecModel.tracing)
                logMessage = "*** Executing TVF-query ***";
        } else {
            // A null query here means a plain table reference, which is also handled by
            // executeRequest.
            qNode = name.getSubquery();

            if (qNode != null) {
                if (ExecModel.tracing) {
                    if ((qNode instanceof CteQueryNode)) {
                        boolean recursive = ((CteQueryNode) qNode).isRecursive();
                        String columnName = ((CteQueryNode) qNode).getName();

                        logMessage = "*** Executing " + (recursive ? "recursive " : "union ") + "CTE query of name '" + columnName + "' ***" + "\n\t" + qNode;
                    } else
                        logMessage = "*** Executing sub-query ***" + "\n\t" + qNode;
                }

                // Unless the caller already asked for mode 2, the reference is analyzed; if it is
                // found to be schema-only, mode becomes 2 so that only metadata is requested.
                if (mode != 2) {
                    nodeFactory.analyze(name);

                    if (nodeFactory.isSchemaOnly(name)) {
                        mode = 2;

                        if (ExecModel.tracing)
                            logMessage = "*** Executing sub-query (schema-only detected) ***" + "\n\t" + qNode;
                    }
                }
            }
        }

        ColumnAlterSpec newResult = null;
        Exception error = null;

        try {
            ExecModel.traceEnter(logMessage);

            // Only QueryExpression2, NestedQuery and CompositeQuery nodes run as fragments; a null
            // node or any other node type is sent through executeRequest.
            newResult = ((qNode == null) || (!(qNode instanceof QueryExpression2) && !(qNode instanceof NestedQuery) && !(qNode instanceof CompositeQuery)))
                    ? executeRequest(name, nodeFactory, mode)
                    : executeFragment(qNode, md, mode, nodeFactory);
        } catch (Exception e) {
            // The exception is kept so the finally block can hand it to ExecModel.endTrace, then
            // rethrown unchanged.
            error = e;

            throw e;
        } finally {
            // Runs on success and on failure, so every ExecModel.traceEnter above is matched by exactly
            // one end call.
            ExecModel.endTrace(error, newResult);
        }

        return newResult;
    }

    /**
     * Returns the column names the pivot builder needs, or null when it can use the source columns
     * as they are. A pivot always needs them; an unpivot needs them only when a source column is a
     * wildcard. Example: an unpivot over columns a and b returns null, while an unpivot over *
     * fetches the real columns.
     */
    private String[] getColumnNames(ExpressionList<ColumnExpression> ids, TableName name, NodeFactory nodeFactory, ColumnMetadata[] defaultColumns, ResultMetadata md) throws Exception {
        boolean relyOnColumns = (name.getPivot().getMode() == PivotMode.PIVOT);
        boolean isWildcard;
        
        if (!relyOnColumns) {
            for (ColumnExpression id : ids) {
                if (!((id instanceof AllColumnsExpression))) {
                    isWildcard = StringUtils.isEqual(id.getName(), "*");
                } else {
                    isWildcard = true;
                }

                if (isWildcard) {
                    relyOnColumns = true;
                    break;
                }
            }
        }

        ColumnMetadata[] columns = null;

        if (relyOnColumns) {
            // Tables take their columns from the provider configuration; other sources are rebuilt
            // without passing the pivot on and run again through executeQuery in mode 2, so only
            // their metadata is fetched.
            if (name.isTable())
                columns = this.pushdownProvider.getClientConfig().getColumns(name.getCatalog(), name.getSchema(), name.getName());
            else {
                ColumnAlterSpec result = executeQuery(nodeFactory, name.withoutPivot(), defaultColumns, md, 2);

                try {
                    columns = result.getColumns();
                } finally {
                    closeResult(result);
                }
            }
        }

        if (columns == null)
            return null;

        String[] columnNames = new String[columns.length];
        Set<String> alreadySeen = new HashSet<>();

        for (int i = 0; i < columns.length; i++) {
            ColumnMetadata column = columns[i];

            // A non-empty label wins over the column name.
            String columnName = StringUtils.isEmpty(column.getRemarks()) ? column.getColumnName() : column.getRemarks();

            // Duplicates are compared case-insensitively, so Amount and amount collide and are
            // reported against the pivot source name.
            String cmp = columnName.toLowerCase();

            if (alreadySeen.contains(cmp))
                QueryChecks.reportDuplicateColumn(columnName, new TableName(name.getPivot().getSourceName()));

            alreadySeen.add(cmp);

            columnNames[i] = columnName;
        }

        return columnNames;
    }
    
    /**
     * Tries cheaper sources in order: a system table result, a function table result, a result
     * cached in the query context under the table name, and only then a planned pushdown.
     */
    private ColumnAlterSpec executeRequest(TableName name, NodeFactory nodeFactory, int mode) throws Exception {
        if (SystemTableResult.matches(name))
            return SystemTableResult.create();

        if (FunctionTableResult.matches(name))
            return FunctionTableResult.create(name.getFunctionArguments());
        
        QueryContext ctx = nodeFactory.getSession().getContext();

        // The instanceof test only fails for a null context, so it works as a null check before
        // the cache lookup.
        if ((ctx instanceof QueryContext)) {
            CachedResultSet result = (CachedResultSet) ctx.getAttribute(name.getName());

            if (result != null)
                return result;
        }

        ClientConfig config = this.pushdownProvider.getClientConfig();

        QueryPlan spr = nodeFactory.plan(leftSemi, name, config);

        QueryExpression[] qList = spr.getQueries();

        // When an empty result is expected, tables skip the provider entirely, and other
        // references still run but in mode 2.
        boolean collectProps = nodeFactory.isSchemaOnly(name);

        if (collectProps) {
            if (name.isTable()) {
                if (ExecModel.tracing) {
                    String message = (qList.length > 1)
                            ? ("!!! Sliced pushed query suppressed because the empty resultset is expected. Metadata request only !!!")
                            : ("!!! Pushed query suppressed because the empty resultset is expected. Metadata request only !!! -> \n\t"
                                    + qList[0].getSelect());

                    ExecModel.traceLine(message);
                }

                // The empty result is built from the configured columns, and EmptyResult drops any
                // pseudo columns among them.
                return createEmptyResult(config.getColumns(name.getCatalog(), name.getSchema(), name.getName()));
            }

            // A non-table reference still has to run to learn its columns, so the query is forced
            // to schema-only mode.
            mode = 2;
            if (ExecModel.tracing)
                ExecModel.traceLine("!!! Pushed query assigned with CCmdBehavior.SCHEMA_ONLY because the empty resultset is expected !!! -> \n\t"
                                + qList[0].getSelect());
        }

        // Local processing is needed if either the node factory or the plan asks for it; it makes
        // the provider execute the query itself further down.
        boolean hasComplexData = nodeFactory.requiresLocalProcessing(name) || spr.requiresLocalProcessing();

        // More than one query means the plan was sliced; the slices are joined in order under a
        // UnionQuery and returned as a SlicedResultSet.
        if (qList.length > 1) {

            CompositeQuery unionNode = new UnionQuery();

            if (ExecModel.tracing)
                ExecModel.traceLine("*** Sliced! Composing united resultset with ");

            for (int i = 0; i < qList.length; i++) {
                QueryExpression query = qList[i];

                if (ExecModel.tracing)
                    System.out.println("\t\tslice (" + i + ") >>> " + query);

                unionNode.add(query.getSelect());
            }

            return createSlicedResult(unionNode, mode, nodeFactory, hasComplexData);
        }

        // Vertical slicing is only tried for a single query that fetches data.
        if ((mode != 2) && !collectProps) {
            Object metadata = nodeFactory.getSession().getSlicer().describe(name);

            if ((metadata instanceof SlicingInfo) && ((SlicingInfo) metadata).isVertical()) {

                CompositeQuery unionNode = new VerticalSliceQuery(((SlicingInfo) metadata).getColumnGroups());
                unionNode.add(qList[0].getSelect());

                // The table state of the reference is copied to the pushed node's id so the slicer
                // sees the same state under the new key.
                nodeFactory.getSession().getContext().putTableState(qList[0].getSelect().getId(), nodeFactory.getSession().getContext().getTableState(name));

                if (ExecModel.tracing)
                    ExecModel.traceLine("*** Slicing the pushed query vertically *** -> \n\t" + qList[0].getSelect());

                ColumnAlterSpec slicedResult = createVerticalSlice(unionNode, mode, nodeFactory, hasComplexData);

                // A null from the slicer is not an error: a warning is logged and the query is
                // pushed normally below.
                if (slicedResult != null)
                    return slicedResult;

                ExecModel.traceLine("*** (Warning!) Slicing the pushed query vertically did not succeed *** -> \n\t"
                        + qList[0].getSelect());
            }
        }

        // Only the first query is used from here on, since the multi-query case has already
        // returned.
        QueryContext context = this.pushdownProvider.createContext(nodeFactory.getSession().getContext(), qList[0], null, nodeFactory.getSession().getConfig());

        if (ExecModel.tracing) {
            QueryExpressionNode source = qList[0].getSelect();
            String text = (source == null) ? qList[0].getText() : source.toString();

            String message = "*** Pushed query " + ((mode == 2) ? "(schema only) " : "") + "*** -> \n\t" + text;

            ExecModel.traceLine(message);
        }

        // The context is prepared before any execution path below uses it.
        this.pushdownProvider.prepare(context.getRequest());

        // Results that need local processing are executed by the provider rather than by a
        // connection.
        if (hasComplexData)
            return this.pushdownProvider.executeQuery(context, context.getParameters(), mode);

        MetadataConnection con = this.leftSemi ? this.pushdownProvider.getDataAccess() : this.connection;

        ExecModel.traceParams(context.getParameters(), "Pushed parameters: ");

        // Table-valued functions: native ones are only flagged on the context; in passthrough
        // mode, set by the QueryPassthrough option or the context, the function is sent to the
        // connection as is. Otherwise a supported function runs in a TableFunctionExecutor, and
        // any other one must appear in ServerSideFunctions or the call fails.
        if (name.isFunction()) {
            boolean isPassthrough = config.getBoolean("QueryPassthrough", false)
                    || (context.isPassthrough());

            if (QueryChecks.isNativeFunction(name)) {
                context.setNative(true);
            } else if (!isPassthrough) {
                if (TableFunctionExecutor.supports(name)) {
                    TableFunctionExecutor irdsRdd = new TableFunctionExecutor(config, config.getSecurityContext());

                    return irdsRdd.execute(context, context.getParameters(), mode);
                }

                String[] serverSideFunctions = config.getStringArray(ProviderOption.ServerSideFunctions, (String[]) null);

                boolean contextFound = false;
                // The loop stops at the first exact name match and is skipped when the option is
                // absent.
                for (int i = 0; (serverSideFunctions != null) && (i < serverSideFunctions.length) && (!contextFound); i++) {
                    String serverSideFunctionName = serverSideFunctions[i];
                    contextFound = StringUtils.isEqual(name.getName(), serverSideFunctionName);
                }
                if (!contextFound)
                    throw new Exception("Table value function [" + name.getName() + "] is not supported");
            }
        }

        return con.executeQuery(context, context.getParameters(), mode);
    }
    
    private ColumnAlterSpec createEmptyResult(ColumnMetadata[] columns) {
        return new EmptyResult(columns);
    }

    private ColumnAlterSpec createSlicedResult(CompositeQuery source, int mode, NodeFactory nodeFactory, boolean hasComplexData) throws Exception {
        SlicedResultSet result = new SlicedResultSet(source.getParts(), 
            this.connection, this.pushdownProvider, mode, nodeFactory, hasComplexData);

        // The first slice is started before the result is returned, so the caller gets a result
        // that is already running.
        result.startFirstSlice();

        return result;
    }

    private ColumnAlterSpec createVerticalSlice(CompositeQuery source, int mode, NodeFactory nodeFactory, boolean hasComplexData) throws Exception {
        // The composite node is wrapped in a single QueryExpression and run by the session's
        // slicer, which may return null.
        QueryContext context = this.pushdownProvider.createContext(nodeFactory.getSession().getContext(), new QueryExpression(source), null, null);
        return (ColumnAlterSpec) nodeFactory.getSession().getSlicer().execute(context, mode, this.pushdownProvider, this.pushdownProvider.getClientConfig());
    }
    
    /**
     * Attaches the session to the fragment, whereas createFragmentWithState attaches result
     * metadata and no session; both return null when the factory creates no fragment.
     */
    private QueryFragment createFragment(QueryExpressionNode queryNode, NodeFactory nodeFactory) throws Exception {
        QueryFragment provider = nodeFactory.createFragment(queryNode);

        if (provider != null)
            provider.attachSession(nodeFactory.getSession());

        return provider;
    }

    private QueryFragment createFragmentWithState(QueryExpressionNode queryNode, NodeFactory nodeFactory, ResultMetadata md) throws Exception {
        QueryFragment provider = nodeFactory.createFragment(queryNode);

        if (provider != null)
            provider.attachMetadata(md);

        return provider;
    }

    protected boolean usesRsbTime() {
        return useRsbTime;
    }

    /**
     * Runs a node as a fragment. Streaming sources use a fragment as the context configuration and
     * run lazily, and mocked queries that are pushed directly bypass the provider. Other mocked
     * queries are lazy unless materialized, and any other node runs eagerly.
     */
    protected ColumnAlterSpec executeFragment(QueryExpressionNode queryNode, ResultMetadata metadata, int mode, NodeFactory nodeFactory) throws Exception {
        QueryContext context = this.pushdownProvider.createContext(nodeFactory.getSession().getContext(), new QueryExpression(queryNode), null, null);
        boolean lazy = false;

        if (isStreaming()) {
            QueryFragment provider = (metadata == null) ? createFragment(queryNode, nodeFactory) : createFragmentWithState(queryNode, nodeFactory, metadata);

            if (provider != null)
                context.setConfig(provider);

            lazy = true;
        } else if ((queryNode instanceof MockedQuery)) {
            if (((MockedQuery) queryNode).isPushedDirectly()) {
                if (ExecModel.tracing)
                    ExecModel.traceLine("*** Part of the mocked query pushed directly to provider  -> \n\t" + queryNode);

                ExecModel.traceParams(context.getParameters(), "Pushed parameters: ");

                // Directly pushed parts always run with mode 0, whatever mode the caller passed.
                return this.connection.executeQuery(context, context.getParameters(), 0);
            }

            lazy = !((MockedQuery) queryNode).isMaterialized();
        }

        return this.pushdownProvider.executeNode(context, mode, lazy);
    }
    
    protected void initializeResult(ColumnAlterSpec result) throws Exception {
        // The return value of await is not checked; the flag is set after the wait either way.
        ((FetchableResult) result).await(Timeouts.DEFAULT);
        
        this.schemaPushed = true;
    }

    /**
     * Adds one ColumnValue per column from the current row and returns the same metadata object.
     * With no result, no data or no pushed schema it clears schemaPushed and returns null.
     */
    protected ResultMetadata addColumns(ColumnAlterSpec result, ResultMetadata metadata) throws Exception {
        if ((result != null) && (this.schemaPushed) && (result.next())) {
            ColumnMetadata[] columns = result.getColumns();

            for (int c = 0; c < columns.length; c++) {
                Object value = result.getValue(c);
                
                metadata.add(new ColumnValue(value, columns[c].getPrecision(), this.useRsbTime));
            }

            return metadata;
        }

        this.schemaPushed = false;

        return null;
    }

    protected int fetchRowCount(ColumnAlterSpec result) throws Exception {
        // fetch(-1) is asked for all rows; the fetched count is returned on success and -1
        // otherwise.
        return (((FetchableResult) result).fetch(-1)) ? ((FetchableResult) result).getFetchedCount() : -1;
    }

    protected int fetchNext(ColumnAlterSpec result) throws Exception {
        // A closed result is not fetched from; -1 signals that no more rows are available.
        if ((((FetchableResult) result).isOpen()) && (((FetchableResult) result).fetch(-1))) {
            this.schemaPushed = true;

            return ((FetchableResult) result).getFetchedCount();
        }

        return -1;
    }

    protected void setReceiver(ColumnAlterSpec result, Consumer receiver) {
        result.setListener(receiver);
    }

    /**
     * These overrides adapt the base class's untyped results by casting them to ColumnAlterSpec,
     * so any other object fails with a ClassCastException.
     */
    @Override
    protected void attachReceiver(Object result, Consumer receiver) {
        setReceiver((ColumnAlterSpec) result, receiver);
    }

    @Override
    protected int readNext(Object result) throws Exception {
        return fetchNext((ColumnAlterSpec) result);
    }

    @Override
    protected int readRowCount(Object result) throws Exception {
        return fetchRowCount((ColumnAlterSpec) result);
    }

    @Override
    protected ResultMetadata describeColumns(Object result, ResultMetadata metadata) throws Exception {
        return addColumns((ColumnAlterSpec) result, metadata);
    }

    @Override
    protected void prepareResult(Object result) throws Exception {
        initializeResult((ColumnAlterSpec) result);
    }

    @Override
    protected Object openResult(NodeFactory nodeFactory, TableName name, ColumnMetadata[] complexColumns, ResultMetadata md, int mode) throws Exception {
        return executeQuery(nodeFactory, name, complexColumns, md, mode);
    }

    @Override
    protected void releaseResult(Object result) throws Exception {
        closeResult((ColumnAlterSpec) result);
    }

    @Override
    protected ColumnMetadata[] resultColumns(Object result, NodeFactory nodeFactory) throws Exception {
        return getColumns((ColumnAlterSpec) result, nodeFactory);
    }

    // Result without rows that only exposes the non-pseudo columns.
    class EmptyResult implements ColumnAlterSpec {
        private ColumnMetadata[] columns;

        public EmptyResult(ColumnMetadata[] columns) {
            this.columns = columns;

            // A null column array becomes an empty one, so getColumnCount returns 0.
            if (columns == null)
                this.columns = new ColumnMetadata[0];
            else {
                List<ColumnMetadata> allowed= new ArrayList<>();

                for (ColumnMetadata column: columns)
                    if (!StringUtils.isEqual(column.getProperty("IsPseudoColumn"),"true"))
                        allowed.add(column);

                // The filtered copy is only used when something was dropped. Example: three
                // columns with one marked IsPseudoColumn "true" leave two.
                if (allowed.size() < this.columns.length)
                    this.columns = allowed.toArray(new ColumnMetadata[allowed.size()]);
            }
        }

        @Override
        public boolean isScrollable() throws Exception {
            return false;
        }

        @Override
        public boolean next() throws Exception {
            return false;
        }

        @Override
        public boolean move(int timeout) throws Exception {
            // There is nothing to wait for, so this returns immediately with false and the timeout
            // is ignored.
            return false;
        }

        @Override
        public void close() throws Exception {
            // empty
        }

        @Override
        public ColumnMetadata[] getColumns() throws Exception {
            return this.columns;
        }

        @Override
        public Object getValue(int columnIndex) throws Exception {
            return null;
        }

        @Override
        public Object getValueAt(int column, int sqlType) throws Exception {
            return null;
        }

        @Override
        public int getColumnCount() {
            return this.columns.length;
        }

        @Override
        public int getRowCount() throws Exception {
            return 0;
        }

        @Override
        public void setListener(Consumer consumer) {
            // empty
        }
    }
}
