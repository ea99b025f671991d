/*
 * Runs SQL statements against a wrapped data access and splits SELECT queries into parts when the
 * data access cannot run them whole. executeQuery picks one of three routes. With passthrough on,
 * the statement goes straight through. Non-SELECT statements also go straight through, except an
 * UPDATE with a WHERE clause or a subquery in SET, which becomes a SELECT followed by one pushed
 * UPDATE per row. For a SELECT, evaluate returns a plan; a Complete plan runs the query whole, and
 * any other plan feeds a QueryDecomposer. Static tracing state is shared by all instances:
 * traceStack holds (label, id) pairs pushed by traceEnter and popped by endTrace, with output
 * printed to standard out. Metadata and transaction calls go through protected on* hooks that
 * forward to the wrapped data access.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Executes queries through a data access, decomposing SELECT queries where needed,
 * and delegates metadata and transaction calls to that data access.
 */
public class ExecModel implements DataAccessProvider {
    /**
     * The wrapped connection most calls forward to. The constructor asserts it is non-null and is
     * not this instance.
     */
    private MetadataConnection dataAccess;
    private ClientConfig config;
    /**
     * True when the wrapped data access is itself a DataAccessProvider; in that case
     * shouldDelegate sends non-select nodes from execute to it.
     */
    private boolean isDelegating;
    /* Instance tracing */
    private int instanceId = instanceCount++;
    /**
     * Feeds instanceId, which is assigned from it at construction, so the first instance gets 0;
     * it appears only in traceInfo text.
     */
    private static int instanceCount = 0;
    /*  Tracing support */
    public static boolean traceAll = false;
    /**
     * Master switch for tracing; the trace helpers, evaluate's timing line and tracePushLevel
     * return early or print nothing while it is false.
     */
    public static boolean tracing = false;
    /**
     * endTrace dumps schema and rows only when the popped context id equals this value. Ids start
     * at 1, because contextCounter is incremented before use, so the default 0 never matches.
     */
    public static int traceRootId = 0;
    /* entries are (context info, context id) */
    public static List<Object []> traceStack = new ArrayList<>();
    public static boolean traceVerbose = false;
    public static boolean traceLogging = false;
    /**
     * Incremented before each push, so ids run 1, 2, 3 and are never reset or reused within the
     * process.
     */
    private static int contextCounter = 0;
    /**
     * Id of the context endTrace popped last; if the top of the stack carries the same id,
     * endTrace returns without popping or printing.
     */
    private static int lastExitedId = 0;

    /**
     * Passes QueryOptions.DEFAULT; the main constructor replaces that exact instance with copy()
     * before initPageSize sets a fetch size on it.
     */
    public ExecModel(final MetadataSource session, final MetadataConnection dataAccess) {
        this(session, dataAccess, QueryOptions.DEFAULT);
    }

    /**
     * Construct an ExecModel instance.
     *
     * @param session           Source session.
     * @param dataAccess Datasource access.
     * @param options     Active query options.
     */
    public ExecModel(final MetadataSource session, final MetadataConnection dataAccess, final QueryOptions options) {
        // The session must be a ClientConfig; any other MetadataSource fails here with a
        // ClassCastException.
        config = (ClientConfig) session;
        this.dataAccess = dataAccess;
        Assertions.check(this.dataAccess != null, "You should pass data source instance to ExecModel c-tor");
        // A subclass passing itself would make every forwarded call loop back into this object, so
        // that case is rejected.
        Assertions.check(this.dataAccess != this, "When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
        isDelegating = this.dataAccess instanceof DataAccessProvider;
        // Uses only config, so it can run before options is assigned.
        registerFunctions();

        // Only the identical DEFAULT object is copied; any other options object is kept as given
        // and gets its fetch size overwritten by initPageSize.
        this.options = options == QueryOptions.DEFAULT ? options.copy() : options;

        // Must follow the options assignment, because initPageSize writes into options; it can
        // throw, which aborts construction.
        initPageSize();
    }

    @Override
    public ClientConfig getClientConfig() {
        return config;
    }

    @Override
    public QueryResult evaluate(ProtocolRequest request) throws Exception {
        // Reuses the data access when it is a MessageProcessor; otherwise a connection is opened
        // from the client config for every evaluation.
        final MessageProcessor execution = (dataAccess instanceof MessageProcessor)
                ? (MessageProcessor) dataAccess
                : getClientConfig().openConnection();
        // The start time is read only by the timing line printed while tracing.
        final long started = System.currentTimeMillis();
        final QueryResult r = execution.createReader(request);
        if (tracing) {
            final CompletenessLevel decision = r.getState();
            final String timing = String.format(" (evaluated in %d msec)", System.currentTimeMillis() - started);
            System.out.println("Evaluation result -> " + decision + timing);
        }
        return r;
    }

    private QueryOptions options = null;

    @Override
    public QueryOptions getOptions() {
        return options;
    }

    @Override
    public MetadataConnection getDataAccess() {
        // Returns the client config's settings connection rather than the dataAccess field. Pushed
        // updates, subquery evaluation and executeNode run there, while commit, rollback and the
        // metadata hooks use the field.
        return getClientConfig().getSettings();
    }

    @Override
    public QueryContext createContext(ConnectionSession connectionSession,
                                      QueryExpression expression, EmptyList params,
                                      InsertValues settings) {
        // The given connection session, parameters and settings are passed on; the expression is
        // wrapped in a new ProtocolRequest with 1.
        return new DefaultQueryContext(connectionSession, new ProtocolRequest(expression, 1), params, settings);
    }

    @Override
    public ExecutionResult execute(JoinQueryExpression queryNode, ExecutionContext context, TableName primary, JoinType join) throws Exception {
        // Only non-select nodes are delegated, and only when the data access is a provider; query
        // nodes are always built locally.
        if (shouldDelegate(queryNode))
            return ((DataAccessProvider) dataAccess).execute(queryNode, context, primary, join);
        return createExecutable(queryNode, context, primary, join);
    }


    @Override
    public void logQuery(ConnectionSession info) {
        final ClientConfig config = getClientConfig();
        // Logging happens only when the config has a connection logger. The text falls back to the
        // statement's toString when the request has no text, and the category is tagged with the
        // "_userconnection" setting.
        final ConnectionLogger l = config.getConnection();
        if (l != null) {
            String text = info.getRequest().getConnection().getText();
            if (text == null) {
                text = info.getRequest().getConnection().getStatement().toString();
            }
            String userConn = config.getSetting("_userconnection");
            String message = LogMessages.format("Executing query: [{0}]", new Object[] {text});
            l.logFormatted(3, LogCategory.CONNECTION.forSource(userConn),  message);
        }
    }

    /**
     * Example: source "Fixed" with FixedPageSize 100 gives 500; source "ConnectionString" with
     * PageSize "20" gives 100. A missing or unparsable value leaves -1, and -1 * 5 = -5 then fails
     * the check and throws. For any other source, SQLEngineCacheSize is used unscaled.
     */
    private void initPageSize() throws RuntimeException {
        int initValue = -1;
        // An absent PageSizeValueSource reads as "Other", which selects the third branch.
        final String psSource = config.getString(ProviderOption.PageSizeValueSource, "Other");
        boolean check = true;   // check if received correct non-zero value

        if (StringUtils.equalsIgnoreCase(psSource, "Fixed")) {
            // 1. PageSizeValueSource is "Fixed" then use FixedPageSize and multiply by 5
            initValue = config.getIntValue(ProviderOption.FixedPageSize, initValue);
            // If FixedPageSize is absent the default -1 is scaled to -5, which the later check
            // rejects.
            initValue *= 5;

        } else if (StringUtils.equalsIgnoreCase(psSource, "ConnectionString")) {
            // 2. 'ConnectionString'
            // PageSize defined in the connection string multiplied by 5.
            initValue = -1;
            String psProperty = config.getSetting("PageSize");
            if (psProperty != null) {
                try {
                    // A non-numeric string throws NumberFormatException here; it is caught, and
                    // the error is logged if a logger exists.
                    initValue = new Integer(psProperty);
                } catch (Exception ex) {
                    ConnectionLogger l = config.getConnection();
                    if (l != null)
                        QueryContext2.addErrorMessage(2, "Wrong connection property 'PageSize' value: " + psProperty + "[" + ex.getMessage() + "]", l);
                }
            } else {
                ConnectionLogger l = config.getConnection();
                if (l != null)
                    QueryContext2.addErrorMessage(2, "Connection property 'PageSize' is not initialized", l);
            }

            // Scaling runs even after a failed parse, so -1 becomes -5 and the check below throws.
            initValue = initValue * 5;
        } else {
            /// 3. Other cases including 'Other' option
            /// 'SQLEngineCacheSize'

            initValue = -1;
            // With check off, -1 (absent or unparsable) or 0 is accepted and passed to
            // setFetchSize unchanged.
            check = false;
            String cs = config.getSetting("SQLEngineCacheSize");
            if (cs != null) {
                try {
                    initValue = new Integer(cs);
                } catch (Exception ex) {
                    ConnectionLogger l = config.getConnection();
                    if (l != null)
                        QueryContext2.addErrorMessage(2, "Wrong connection property 'SQLEngineCacheSize' (default value will be used): " + cs + "[" + ex.getMessage() + "]", l);
                }
            }
        }
        /// 4. Check which value we got and if it has correct value for the FetchSize property.
        if (initValue <= 0 && check) {
            // Reached only from the Fixed and ConnectionString branches when the scaled value is
            // zero or negative.
            throw new RuntimeException("Page size is either wrong or not assigned.");
        }

        /// 5. Initialize PageSize
        options.setFetchSize(initValue);
    }
    private ExecutionResult createExecutable(JoinQueryExpression on, ExecutionContext context,
                                             TableName tableName, JoinType joinType) throws Exception {
        // A table or scan is distinct only for a plain node (JoinType.NONE) that is a
        // QueryExpressionNode marked distinct; join participants never are.
        boolean distinct = joinType == JoinType.NONE && on instanceof QueryExpressionNode && ((QueryExpressionNode) on).isDistinct();
        if (on instanceof QueryExpressionNode) {
            QueryExpressionNode queryOn = (QueryExpressionNode) on;
            // The execution receives this model and the shared tracker, so both execution kinds
            // report into the same StatementTracker.
            return new SelectExecution(dataAccess, this, queryOn, joinType, tracker, distinct, context);
        }
        return new TableExecution(dataAccess, this, tableName, joinType, tracker, distinct, context);
    }

    /**
     * Each call pushes one (label, id) entry that a later endTrace pops; callers pair the two in
     * try/finally so the stack stays balanced when exceptions occur.
     */
    public static void traceEnter(String context) throws Exception {
        if (!tracing) return;
        synchronized (traceStack) {
            contextCounter++;
            System.out.println(String.format("\n<< Enter (IN) context #%d [%s] >>", contextCounter, context));
            traceStack.add(new Object[] {context, contextCounter});
        }
    }
    /**
     * Prefix for trace lines: it names this instance's id and either "[First entry]" or the id of
     * the innermost open context.
     */
    private String traceInfo() {
        if (!tracing) return "";
        synchronized (traceStack) {
            final String info = "Execmodel(" + instanceId + " instance) " + ((traceStack.size() == 0)
                    ? "[First entry]"
                    : " loop in [Context #" + traceStack.get(traceStack.size() - 1)[1].toString() + "]") + " -> \n\t";
            return info;
        }
    }
    /**
     * Prefixes the line with the innermost open context id; when the stack is empty the line is
     * printed bare.
     */
    public static void traceLine(String current) {
        if (!tracing) return;
        synchronized (traceStack) {
            final String info = (traceStack.size() == 0)
                    ? ""
                    : "[Current context #" + traceStack.get(traceStack.size() - 1)[1].toString() + "] ";
            System.out.println(info + current);
        }
    }
    /**
     * Builds one line from the parameter names and formatted values, skipping null entries. For
     * parameters a=1 and b=2 with prefix "Pushed parameters: " it prints "Pushed parameters:  a =
     * 1 , b = 2 ,".
     */
    public static void traceParams(EmptyList parameters, String indentation) {
        if (!tracing) return;
        if (parameters == null || parameters.size() == 0) return;
        synchronized (traceStack) {
            String sb = indentation;
            for (ValueFormatter2 p : parameters) {
                if (p == null) continue;
                sb = String.format("%s %s = %s ,",
                      sb, p.getName(), p.format());
            }
            System.out.println(sb + "\n");
        }
    }
    /**
     * Pops the innermost context and prints its exit. After an exception it stops there. Otherwise
     * it dumps schema and rows only for the context whose id equals traceRootId.
     */
    public static void endTrace(Exception exception, ColumnAlterSpec result) throws Exception {
        if (!tracing) return;
        synchronized (traceStack) {
            if (traceStack.size() == 0) return;
            final Object[] exitingContext = traceStack.get(traceStack.size() - 1);
            // Guards against exiting the same context twice in a row.
            if (lastExitedId == (Integer) exitingContext[1]) return;
            /*sanity check */
            lastExitedId = (Integer) exitingContext[1];
            traceStack.remove(traceStack.size() - 1);
            /* tracing */
            if (exception != null) {
                System.out.println(String.format("<< Exception while Exit (OUT) and getting result of context #%d [%s] (%s) >> \n\t", exitingContext[1], exitingContext[0], exception));
                return;
            }  else {
                System.out.println(String.format("<< Exit (OUT) and getting result of context #%d [%s] >> \n\t", exitingContext[1], exitingContext[0]));
                if (exitingContext == null || (Integer) exitingContext[1] != traceRootId) return;
            }
        }
        // Runs outside the lock; the dump reads every row with next(), and move(-1) follows,
        // matching the move(-1) that resolveAssignments makes before its first next().
        traceSchema(result.getColumns()); traceData(result); result.move(-1);
    }
    /**
     * Prints a header row "#00000 " followed by "| table(alias).column(remarks)" for each column.
     */
    public static void traceSchema(ColumnMetadata[] schema) {
        System.out.println("@@@@@@ Intermediate schema");
        String sb = String.format("#%05d ", 0);
        for (int i = 0; i < schema.length; i++) {
            sb = String.format("%s| %s.%s ", sb, schema[i].getTableName() + "(" + schema[i].getAlias() + ")", schema[i].getColumnName() + "(" + schema[i].getRemarks() + ")");
        }
        System.out.println(sb); System.out.println("\n\t");
    }
    /**
     * Prints each row as "#00001 |v1|v2", with nulls shown as "<NULL>". A read failure is rethrown
     * as a new Exception carrying only the original message, and the closing marker prints in
     * every case.
     */
    public static void traceData(ColumnAlterSpec result) throws Exception {
        final ColumnMetadata[] schema = result.getColumns();
        System.out.println("@@@@@@ Intermediate data");
        try {
            int row = 0;
            while (result.next()) {
                String sb = String.format("#%05d ", ++row);
                for (int i = 0; i < schema.length; i++) {
                    Object value = result.getValue(i);
                    sb = String.format("%s|%s", sb, ((value != null) ? value : "<NULL>"));
                }
                System.out.println(sb);
            }
        } catch (Exception ex) {
            throw new Exception("[Tracing info] Getting result set while tracing has been interrupted by exception: " + ex.getMessage());
        } finally {
            System.out.println("@@@@@@ \n\t");
        }
    }

    /**
     * Runs the decomposed query inside one trace context. The label gets a distinct marker when
     * the request's select is distinct, and endTrace sees the exception, if any, before it
     * propagates.
     */
    private ColumnAlterSpec executeDecomposed(QueryContext session, int fetchSize, QueryDecomposer decomposer, String tracingContextInfo) throws Exception {
        final ExecutionResultSet result = new ExecutionResultSet(this); // decomposed query
        Exception exception = null;
        try {
            final String context =  (session.getRequest() != null && session.getRequest().getConnection() != null
                    && session.getRequest().getConnection().getSelect() != null && session.getRequest().getConnection().getSelect().isDistinct())
                    ?  " ++ distinct projection ++ " + tracingContextInfo : tracingContextInfo;
            // With tracing off the label is built from a null suffix, but traceEnter returns at
            // once, so it is never printed.
            traceEnter(context);
            result.execute(session, fetchSize, decomposer);
        } catch (Exception ex) {
            exception = ex; throw ex;
        } finally {
            endTrace(exception, result);
        }
        return result;
    }

    /**
     * Logs, opens a trace context, and runs the statement on getDataAccess() rather than the
     * dataAccess field. The result stays null if execution throws.
     */
    private ColumnAlterSpec executePushedUpdate(ConnectionSession session, EmptyList effectiveParameters, int fetchHint) throws Exception {
        ColumnAlterSpec pushedUpdateResult = null;
        Exception exception = null; // rethrown
        try {
            logQuery(session);
            traceEnter("UPDATE pushed to the top data access ->\t" + session.getRequest().getConnection() + "\n");
            pushedUpdateResult = getDataAccess().executeQuery(session, effectiveParameters, fetchHint);
        } catch (Exception ex) { exception = ex; throw ex; } finally {
            endTrace(exception, pushedUpdateResult);
        }
        return pushedUpdateResult;
    }

    /**
     * Handles UPDATE statements that cannot be pushed as given. Each SET value must be a column, a
     * parameter or a single-value subquery; subqueries are resolved to literals first. Without
     * WHERE, one rewritten UPDATE is pushed. With WHERE, the target rows are selected and one
     * UPDATE per row is pushed, keyed on that row's column values.
     */
    private ColumnAlterSpec executeUpdateStatement(ConnectionSession sessionInfo, BinaryValue update, EmptyList parameters, int fetchHint) throws Exception {
        final TableName into = update.getTable();
        final ExpressionList where = update.getFilters();
        final ExpressionList setList = update.getColumns();

        final ExpressionList<ColumnExpression> assignments = new ExpressionList<ColumnExpression>();
        final QueryExpression2 subQueries[] = new QueryExpression2[setList.size()];

        // assignments gets exactly one entry per SET item, so its index i lines up with setList
        // and subQueries; a subquery gets a null placeholder that resolveAssignments fills.
        for (int i = 0; i < setList.size(); i++) {
            final ColumnExpression assign = (ColumnExpression) setList.get(i);
            final ValueExpression value = assign.getValueExpression();

            if (value instanceof ColumnExpression) {
                subQueries[i] = null;
                assignments.add((ColumnExpression) assign.getValueExpression());
            } else if (value instanceof ParameterInfo) {
                // subQueries[i] is not set here; it keeps the array's default null, so
                // resolveAssignments skips this index.
                assignments.add(new LiteralExpression((ParameterInfo) value));
            } else if (value instanceof MetadataRequest && ((MetadataRequest) value).getQuery() instanceof QueryExpression2 && !(((MetadataRequest) value).getQuery() instanceof ViewQueryExpression)) {
                QueryExpression2 q = (QueryExpression2) ((MetadataRequest) value).getQuery();
                subQueries[i] = q;
                assignments.add(null);
            } else {
                // Any other value kind, including a view subquery, rejects the whole statement
                // before anything is executed.
                throw new Exception("Expression cannot be assigned in UPDATE statement");
            }
        }

        /* resolve assignments */
        getDataAccess();
        // Subqueries execute at this point, before the update itself, and each must yield exactly
        // one row and one column.
        final ExpressionList<ColumnExpression> assign = resolveAssignments(assignments, subQueries, parameters);

        ColumnAlterSpec result = null;
        if (where == null || where.size() == 0) {
            // The clone keeps the original statement unchanged; only SET items whose resolved
            // value differs by identity are replaced with a ColumnReference carrying the resolved
            // value expression.
            final BinaryValue stmt = (BinaryValue) update.clone();
            final ExpressionList<ColumnExpression> newSetList = stmt.getColumns();

            for (int i = 0; i < setList.size(); i++) {
                final ColumnExpression assign1 = (ColumnExpression) setList.get(i);
                if (setList.get(i) != assign.get(i)) {
                    newSetList.set(i, new ColumnReference(assign1.getTable(), assign1.getColumnName(), assign1.getAlias(), assign.get(i).getValueExpression()));
                }
            }
            stmt.setColumns(newSetList);

            final QueryExpression updateQexp = new QueryExpression(stmt);
            result = executePushedUpdate(prepare(new ProtocolRequest(updateQexp, 1)), parameters, fetchHint);
        } else {
            // The select list becomes the resolved SET values followed by every column of the
            // target table. Indexes below setList.size() are new values and the rest identify the
            // row.
            assign.add(new AllColumnsExpression(into));

            final QueryExpression2 selectQuery = new QueryExpression2(update.getResolver());
            selectQuery.setSelectList(assign);
            selectQuery.setTable(into);
            selectQuery.setWhere(where);

            final QueryExpression query = new QueryExpression(selectQuery);
            QueryExpression.initialize(query, config, new SecurityContextAdapter(config.getSecurityContext()), config.getNormalizerOptions());

            final QueryContext selectSession = createContext(sessionInfo, query, parameters, null);
            // Fetch hint 0 is passed for this internal select.
            final ColumnAlterSpec selectResult = getDataAccess().executeQuery(selectSession, parameters, 0);

            StringBuilder updateText = new StringBuilder("UPDATE ");
            updateText.append(DatabaseProvider.createDefault().formatTableName(into)).append(" SET ");

            EmptyList updateParameters = new EmptyList();
            final ColumnMetadata[] cols = selectResult.getColumns();
            for (int i = 0; i < cols.length; i++) {
                // Parameters are named "1", "2", … by column position and typed from the select's
                // column types. One object per column is reused for every row.
                final String parameterName = Integer.valueOf(i + 1).toString();
                updateParameters.add(new ValueFormatter2(parameterName, cols[i].getColumnType(), null));

                // Only the first setList.size() columns become SET targets. Example: SET a=x, b=?
                // on a table with columns id and name gives "UPDATE T SET [a]=@1, [b]=@2".
                if (i < setList.size()) {
                    if (i > 0) updateText.append(", ");
                    updateText.append("[").append(((ColumnExpression) setList.get(i)).getColumnName()).append("]");
                    updateText.append("=@").append(parameterName);
                }
            }

            int count = 0;
            while (selectResult.next()) {
                // Continuing the example: for a row with id 7 and a null name, the suffix becomes
                // " WHERE [id]=@3 AND [name] IS NULL". A null needs IS NULL because a comparison
                // with a parameter holding null would not match.
                StringBuilder subUpdate = new StringBuilder().append(updateText).append(" WHERE ");
                for (int i = 0; i < cols.length; i++) {
                    final ValueFormatter2 p = updateParameters.get(i);
                    final Object value = selectResult.getValue(i);
                    p.setValue(value);

                    if (i >= setList.size()) {
                        // The first key column (i == setList.size()) starts the condition, so "
                        // AND " goes only before later ones.
                        if (i > setList.size()) {
                            subUpdate.append(" AND ");
                        }
                        subUpdate.append("[").append(cols[i].getColumnName()).append("]");
                        if (value == null) {
                            subUpdate.append(" IS NULL");
                        } else {
                            subUpdate.append("=@").append(p.getName());
                        }
                    }
                }

                // Each row's UPDATE is parsed from text and gets the full parameter list, with
                // values just set from this row, including the key values left unused in the IS
                // NULL case.
                final ColumnAlterSpec updateResult = executePushedUpdate(createContext(sessionInfo, QueryExpression.parse(subUpdate.toString()), parameters, null), updateParameters, fetchHint);
                count += updateResult.getRowCount();
            }
            // The returned count is the sum of the row counts reported by each per-row update;
            // with no selected rows it is 0.
            result = new CountResult(count);
        }

        return result;
    }

    /**
     * Runs each recorded subquery on getDataAccess() and replaces its placeholder with a literal
     * bound to the single returned value and its column type. The same list is modified in place
     * and returned.
     */
    private ExpressionList<ColumnExpression> resolveAssignments(ExpressionList<ColumnExpression> assignments, QueryExpression2[] subQueries, EmptyList parameters) throws Exception {
        for (int i = 0; i < subQueries.length; i++) {
            final QueryExpression2 query = subQueries[i];
            if (query != null) {
                // Checked before execution, so a multi-column subquery fails without running.
                if (query.getSelectList().size() != 1) {
                    throw new Exception("Multiple values cannot be assigned in the SET clause");
                }
                final ConnectionSession session = prepare(new ProtocolRequest(new QueryExpression(query), 1));
                final ColumnAlterSpec result = getDataAccess().executeQuery(session, parameters, 0);
                // The cursor position is reset before reading; a second successful next() means
                // more than one row and is rejected.
                result.move(-1);
                if (!result.next()) {
                    throw new Exception("Result of the SELECT query in the SET clause is empty.");
                }
                final LiteralExpression value = new LiteralExpression(new ParameterInfo(new BoundParameter(result.getColumns()[0].getColumnType(), result.getValue(0), null)));
                if (result.next()) {
                    throw new Exception("Result of the SELECT query is not scalar value in the SET clause.");
                }
                assignments.set(i, value);
            }
        }

        return assignments;
    }

    /**
     * With decompose set, a recursive CTE or any non-CTE select is evaluated and the plan applied,
     * while a non-recursive CTE skips evaluation. Without it, only a SELECT is accepted and it
     * runs whole on getDataAccess() with the session's parameters.
     */
    @Override
    public ColumnAlterSpec executeNode(QueryContext session, int fetchHint, boolean decompose) throws Exception {
        /* Decomposition template method */
        if (decompose) {
            final ProtocolRequest request = session.getRequest();
            // The decomposer is built before evaluation so that applyResult can mark which parts
            // the data access rejected.
            final QueryDecomposer decomposer = new QueryDecomposer(request.getConnection().getSelect(), getClientConfig(), options);

            boolean decompose1 = true;
            if (request.getConnection().getSelect() instanceof CteQueryNode) {
                decompose1 = ((CteQueryNode) request.getConnection().getSelect()).isRecursive();
            }
            /* Evaluate query (its unresolved objects) */
            if (decompose1) {
                final QueryResult plan = evaluate(request);
                decomposer.applyResult(plan, true);
                tracePushLevel(plan, decomposer.getDecomposedQuery());
            }

            // The trace label is built only while tracing; otherwise null is passed.
            return executeDecomposed(session, fetchHint, decomposer, tracing ? (traceInfo() + "Direct recursion" + (decompose1 ? "" : " (re-evaluation bypassed)")) : null);
        }

        // The non-decomposed path accepts only SELECT; any other statement throws with its
        // formatted text.
        if (!SelectChecker.isSelect(session.getRequest()))
            throw new Exception("Provider doesn't support query: " + DatabaseProvider.createDefault().formatQuery(session.getRequest().getConnection().getStatement()));
        if (tracing) traceLine("*** Executing via IDataAccess chain top entry *** -> \n\t" + session.getRequest().getConnection().getStatement().toString());
        logQuery(session);
        final MetadataConnection dataAccess = getDataAccess();
        traceParams(session.getParameters(), "Pushed parameters: ");
        return dataAccess.executeQuery(session, session.getParameters(), fetchHint);
    }
    @Override
    public void commit() throws Exception {
        // Transaction control goes to the dataAccess field, not to the settings connection
        // returned by getDataAccess().
        dataAccess.commit();
    }
    @Override
    public void rollback() throws Exception {
        dataAccess.rollback();
    }
    @Override
    public MetadataConnection getDelegate() throws Exception {
        return dataAccess;
    }
    @Override
    public ColumnAlterSpec executeQuery(final ConnectionSession session, EmptyList params, int fetchHint) throws Exception {
        final ProtocolRequest request = session.getRequest();

        boolean queryPassthrough;
        // A CoreConnection config supplies its own flag; any other config reads
        // "QueryPassthrough", defaulting to false when absent.
        if (config instanceof CoreConnection) {
            queryPassthrough = ((CoreConnection) config).isQueryPassthrough();
        } else {
            queryPassthrough = StringUtils.toBoolean(config.getSetting("QueryPassthrough"), false);
        }

        if (queryPassthrough) {
            return dataAccess.executeQuery(session, params, fetchHint);
        } else if (!SelectChecker.isSelect(request) || shouldDelegate(request.getConnection().getStatement())) {
            /* Handle other statements than SELECT */
            if (dataAccess == null)
                throw new Exception("Provider doesn't support query: " + request.getConnection().getText());

            final JoinQueryExpression stmt = request.getConnection().getStatement();
            if (stmt instanceof BinaryValue) {
                final BinaryValue update = (BinaryValue) stmt;
                final ExpressionList filters = update.getFilters();
                // An UPDATE needs rewriting when it has WHERE filters or a subquery assignment;
                // anything else, including a plain UPDATE, goes to the data access as it stands.
                boolean joinedUpdate = filters != null && filters.size() > 0 || hasSubqueryAssignments(update);
                if (joinedUpdate) {
                    ColumnAlterSpec result = null;
                    Exception rethrow = null;
                    try {
                        traceEnter("Joined UPDATE or UPDATE with SELECT queries in the SET is being executed ->\n\t" + update + "\n");
                        result = executeUpdateStatement(session, update, params, fetchHint);
                    } catch (Exception ex) {
                        rethrow = ex;
                        throw ex;
                    } finally {
                        endTrace(rethrow, result);
                    }
                    return result;
                }
            }

            /* Execute not select statement directly at the Dataaccess'es top */
            return dataAccess.executeQuery(session, params, fetchHint);
        } else {
            /* Handle select query */
            Object result = null;
            if (tracing) {
                final String info = traceInfo() + request.getConnection().getStatement().toString();
                System.out.println(info);
            }
            final QueryExpressionNode q = request.getConnection().getSelect();
            // A missing select means parsing failed; the stored parse error is rethrown when one
            // exists.
            if (q == null) {
                Exception ex = request.getConnection().error;
                if (ex == null) ex = new Exception("Wrong query object");
                throw ex;
            }
            // Runs before any execution of the select.
            getTracker().check();
            // the MaxRows setting limits the rows of a query without aggregates or GROUP BY, unless its own LIMIT is smaller
            final int maxRows = config.getInt("MaxRows", -1);
            // Example: MaxRows 100 on a query without aggregates or GROUP BY sets LIMIT 100 when
            // it has no limit or LIMIT 500, and keeps LIMIT 50. Aggregated queries are never
            // capped, and a MaxRows of 0 or below disables the cap.
            boolean aggregated = !q.getGroupBy().isEmpty();
            for (ColumnExpression column : q.getColumns()) aggregated |= column.isAggregate();
            if (maxRows > 0 && !aggregated && (q.getLimit() < 0 || q.getLimit() > maxRows)) q.setLimit(new ParameterInfo(new BoundParameter(java.sql.Types.INTEGER, maxRows, null)));
            // Created after the limit change so the decomposer sees the capped query.
            final QueryDecomposer decomposer = new QueryDecomposer(q, getClientConfig(), options);
            final boolean connected = session instanceof QueryContext && ((QueryContext) session).isConnected();

            QueryContext internalSession = null;
            // A connected session or a missing data access skips evaluation; the unevaluated
            // decomposer then goes straight to executeDecomposed.
            if (connected || dataAccess == null) {
                internalSession = (session instanceof QueryContext) ? (QueryContext) session : createContext(session, session.getRequest().getConnection(), params, null);
            } else {
                final QueryResult plan = evaluate(request);
                final CompletenessLevel decision = plan.getState();
                switch (decision) {
                    // The data access can run the whole query, so it is sent unchanged and no
                    // decomposer is used.
                    case Complete:
                        /* Simply pass everything together */
                        Exception ex = null;
                        try {
                            traceEnter("Execmodel bypassed ->\n\t" + q);
                            result = dataAccess.executeQuery(session, params, fetchHint);
                        } catch (Exception fault) {
                            ex = fault;
                            throw fault;
                        } finally {
                            endTrace(ex, (result instanceof ColumnAlterSpec) ? (ColumnAlterSpec) result : null);
                        }
                        return (ColumnAlterSpec) result;
                    case Partial:
                        // Partial and every other non-complete decision pass false and true
                        // respectively to applyResult, so the decomposer receives the plan either
                        // way.
                        decomposer.applyResult(plan, false);
                        break;
                    default:
                        decomposer.applyResult(plan, true);
                        break;
                }

                tracePushLevel(plan, decomposer.getDecomposedQuery());

                /* Try the single query */
                internalSession = (session instanceof QueryContext) ? (QueryContext) session : createContext(session, session.getRequest().getConnection(), params, null);
                // A ColumnAlterSpec from this single-query attempt is returned directly; any other
                // value falls through to full decomposed execution below.
                result = decomposer.execute(internalSession, fetchHint, this, config);
            }

            return (result instanceof ColumnAlterSpec)
                    ? (ColumnAlterSpec) result
                    : executeDecomposed(internalSession, fetchHint, decomposer, tracing ? ("Decompose and execute evaluated query ->\n\t" + q) : null);
        }
    }

    /**
     * Uses the same test as the subquery branch of executeUpdateStatement, so every UPDATE routed
     * there by this check gets through that branch's validation.
     */
    private boolean hasSubqueryAssignments(BinaryValue update) {
        for (ColumnExpression assignment : update.getColumns()) {
            if (assignment.getValueExpression() instanceof MetadataRequest &&
                    ((MetadataRequest) assignment.getValueExpression()).getQuery() instanceof QueryExpression2 &&
                    !(((MetadataRequest) assignment.getValueExpression()).getQuery() instanceof ViewQueryExpression))
                return true;
        }
        return false;
    }

    /**
     * With no clause table in the plan it prints "Unsupported" followed by the plan's columns;
     * otherwise it prints each rejected clause with its elements.
     */
    public static void tracePushLevel(QueryResult plan, QueryClauseType type) throws Exception {
        if (!tracing) return;
        System.out.println("Pushing level -> " + type);
        final Hashtable<QueryClauseType, List<Object>> unsupported = plan.getClauses();
        if (unsupported == null) {
            System.out.print("Unsupported");
            traceElements(plan.getColumns());
        } else {
            traceTable(unsupported);
        }
    }

    /**
     * Takes the elements that a partial match handles itself off the clauses that the evaluation
     * rejected; a clause left without elements is dropped.
     */
    public static void applyMatches(QueryResult plan, List<Object> matches) {
        // A null plan, a missing clause table or an empty match list leaves the plan unchanged.
        final Hashtable<QueryClauseType, List<Object>> clauses = plan == null ? null : plan.getClauses();
        if (clauses == null || matches == null || matches.isEmpty()) return;
        // Iterates over a copy of the keys because clauses are removed from the Hashtable inside
        // the loop.
        for (QueryClauseType type : new ArrayList<QueryClauseType>(clauses.keySet())) {
            final List<Object> elements = clauses.get(type);
            for (Object match : matches) {
                // Walks backwards so removing by index does not skip the next element. Matching is
                // by identity, and every occurrence goes: [a, b, a] with match a becomes [b].
                for (int i = elements.size() - 1; i >= 0; i--) {
                    if (elements.get(i) == match) elements.remove(i);
                }
            }
            if (elements.isEmpty()) clauses.remove(type);
        }
    }

    /**
     * Prints each distinct element once, labelled by its kind. Duplicates are found with
     * equals/hashCode, unlike applyMatches, which compares by identity.
     */
    private static void traceElements(List<Object> elements) throws Exception {
        if (elements == null || elements.size() == 0) return;
        final DatabaseProvider p = DatabaseProvider.createDefault();
        final StringBuilder sb = new StringBuilder("\telements:\n");
        final HashSet<Object> dupes = new HashSet<Object>();
        for (Object e : elements) {
            if (dupes.contains(e)) continue;
            dupes.add(e);
            if (e instanceof ComparisonCondition) {
                sb.append("\t\tSqlCriteria: ").append(p.formatExpression((ValueExpression) e));
            } else if (e instanceof LogicalFilter) {
                sb.append("\t\tSqlCondition: ").append(p.formatExpression((ValueExpression) e));
            } else if (e instanceof ColumnExpression) {
                sb.append("\t\tSqlColumn: ").append(p.formatExpression((ColumnExpression) e));
            } else if (e instanceof TableName) {
                sb.append("\t\tSqlTable: ").append(p.formatTableName((TableName) e));
            } else if (e == PartialMarker.WHERE) {
                sb.append("\t\tWHERE (partial only)");
            } else if (e == PartialMarker.GROUP_BY) {
                sb.append("\t\tGROUP BY (partial)");
            } else if (e instanceof JoinDefinition) {
                sb.append("\t\tSqlJoin: ").append(p.formatExpression((ValueExpression) ((JoinDefinition) e).getCondition()));
            } else {
                sb.append("\t\t ").append(e);
            }
            sb.append("\n");
        }
        System.out.print(sb.toString());
    }

    private static void traceTable(Hashtable<QueryClauseType, List<Object>> plan) throws Exception {
        if (plan == null || plan.size() == 0) return;
        for (QueryClauseType t : plan.keySet()) {
            System.out.println("Unsupported '" + t + "'");
            traceElements(plan.get(t));
        }
    }

    /**
     * Only non-select nodes are delegated, and only when the wrapped data access is itself a
     * provider.
     */
    private boolean shouldDelegate(JoinQueryExpression node) {
        return isDelegating && !(node instanceof QueryExpressionNode);
    }

    /**
     * Registers the functions with the client configuration.
     */
    private void registerFunctions() {
        // A null config skips registration.
        if (config == null)
            return;
        config.register(new CountFunction());
        config.register(new CountBigFunction());
        config.register(new AvgFunction());
        config.register(new VarSampFunction());
        config.register(new VarPopFunction());
        config.register(new StddevSampFunction());
        config.register(new StddevPopFunction());
        config.register(new MaxFunction());
        config.register(new MinAggregateFunction());
        config.register(new SumFunction());
        config.register(new SumIntegralFunction());
        config.register(new FirstValueFunction());
        config.register(new LagFunction());
        config.register(new LeadFunction());
        config.register(new CumeDistFunction());
        config.register(new NtileFunction());
        config.register(new RankFunction());
    }
    /**
     * Shared by this model and every execution it creates; checked before each SELECT and released
     * when options are not cached.
     */
    private StatementTracker tracker = new StatementTracker();
    @Override
    public ConnectionSession prepare(ProtocolRequest request) throws Exception {
        // The data access may decline by returning null, in which case a ResultBuilder is built
        // from the client config.
        final ConnectionSession info = (dataAccess == null) ? null : dataAccess.prepare(request);
        if (info != null) return info;
        return new ResultBuilder(getClientConfig(), request);
    }

    @Override
    public ColumnsAndIndexes getColumnsAndIndexes(ConnectionSession info) throws Exception {
        // No column or index information is provided here.
        return null;
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        // Forwards to the data access through fetchCatalogs.
        return fetchCatalogs();
    }

    @Override
    public StringRecord[] getSchemas(String catalog) throws Exception {
        // Goes through fetchTableTypes, which forwards to the data access's getSchemas.
        return fetchTableTypes(catalog);
    }

    @Override
    public void begin() throws Exception {
        beginTransaction();
    }

    @Override
    public boolean isConnected() throws Exception {
        // Reads the data access's isConnected through the onGetAutoCommit hook.
        return onGetAutoCommit();
    }

    @Override
    public void setAutoCommit(boolean value) throws Exception {
        onSetAutoCommit(value);
    }

    @Override
    public void flush() throws Exception {
        // Routed through onCommitTransaction, which calls flush on the data access.
        onCommitTransaction();
    }

    @Override
    public void reset() throws Exception {
        // Routed through onRollbackTransaction, which calls reset on the data access.
        onRollbackTransaction();
    }

    @Override
    public void setTimeout(int timeout) throws Exception {
        // The value goes through onSetIsolationLevel to the data access's setTimeout.
        onSetIsolationLevel(timeout);
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public TableInfo[] getTables(String catalog, String schemaPattern,
                                 String tablePattern, String tableTypes[]) throws Exception {
        return onGetTables(catalog, schemaPattern, tablePattern, tableTypes);
    }

    @Override
    public ColumnMetadata[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws Exception {
        // A system-schema pattern is answered from SystemCatalog's info table, with this model
        // passed in, and never reaches the data access.
        if (SystemCatalog.isSystemSchema(tablePattern)) {
            return SystemCatalog.getInfoTable().getColumns(this);
        }
        return onGetColumns(catalog, schemaPattern, tablePattern, columnPattern);
    }

    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalog,
                                        String schemaPattern, String tablePattern) throws Exception {
        return onGetPrimaryKeys(catalog, schemaPattern, tablePattern);
    }

    @Override
    public IndexColumn[] getForeignKeys(String catalog, String schemaPattern,
                                        String tablePattern, int direction) throws Exception {
        return onGetForeignKeys(catalog, schemaPattern, tablePattern, direction);
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schemaPattern,
                                      String tablePattern) throws Exception {
        return onGetIndexes(catalog, schemaPattern, tablePattern);
    }

    @Override
    public ConnectionSettings4[] getProcedures(String catalog,
                                                   String schemaPattern, String procedureNamePattern) throws Exception {
        return onGetProcedures(catalog, schemaPattern, procedureNamePattern);
    }

    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String tablePattern) throws Exception {
        return onGetProcedureParameters(catalog, schemaPattern, tablePattern);
    }

    @Override
    public void release(ConnectionSession session) throws Exception {
        // With cached options the session is handed back to the data access; otherwise only the
        // tracker is released and the session is not used.
        if (dataAccess != null && options.isCached())
            dataAccess.release(session);
        else
            getTracker().release();
    }

    /**
     * Subclasses reach the tracker shared with created executions through this accessor.
     */
    protected StatementTracker getTracker() {
        return tracker;
    }

    /**
     * The on* methods are override points; each default asserts a data access exists and forwards
     * the call unchanged.
     */
    protected boolean onGetAutoCommit() throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: onGetAutoCommit");
        return dataAccess.isConnected();
    }

    protected void onSetAutoCommit(boolean value) throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: onSetAutoCommit");
        dataAccess.setAutoCommit(value);
    }

    protected void onCommitTransaction() throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: onCommitTransaction");
        dataAccess.flush();
    }

    protected void onRollbackTransaction() throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: onRollbackTransaction");
        dataAccess.reset();
    }

    protected void onSetIsolationLevel(int level) throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: onSetIsolationLevel");
        dataAccess.setTimeout(level);
    }

    protected TableInfo[] onGetTables(String cluster, String schema,
                                          String tableNamePattern, String[] types) throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: onGetTables");
        return dataAccess.getTables(cluster, schema, tableNamePattern, types);
    }

    protected ColumnMetadata[] onGetColumns(String cluster, String schema, String tableName, String columnPattern)
            throws Exception {

        Assertions.check(dataAccess != null, "You should override the method: onGetColumns");
        return dataAccess.getColumns(cluster, schema, tableName, columnPattern);
    }

    protected ColumnInfo3[] onGetPrimaryKeys(String cluster,
                                                 String schema,
                                                 String tablename) throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: getPrimaryKeys");
        return dataAccess.getPrimaryKeys(cluster, schema, tablename);
    }

    protected IndexColumn[] onGetForeignKeys(String cluster,
                                                 String schema,
                                                 String tablename,
                                                 int mode) throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: getForeignKeys");
        return dataAccess.getForeignKeys(cluster, schema, tablename, mode);
    }

    protected IndexInfo[] onGetIndexes(String cluster,
                                           String schema, String tablename) throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: onGetIndexes");
        return dataAccess.getIndexes(cluster, schema, tablename);
    }

    protected ConnectionSettings4[] onGetProcedures(String cluster,
                                                        String schema, String procedureNamePattern) throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: onGetProcedures");
        return dataAccess.getProcedures(cluster, schema, procedureNamePattern);
    }

    protected ProcedureColumnInfo[] onGetProcedureParameters(String cluster, String schema, String procedureMask) throws Exception {
        Assertions.check(dataAccess != null, "You should override the method: onGetProcedureParameters");
        return dataAccess.getProcedureColumns(cluster, schema, procedureMask);
    }

    /**
     * Forwards to the data access without the assertion the on* hooks make.
     */
    public CatalogInfo[] fetchCatalogs() throws Exception {
        return dataAccess.getCatalogs();
    }

    public StringRecord[] fetchTableTypes(String databaseName) throws Exception {
        return dataAccess.getSchemas(databaseName);
    }

    public void beginTransaction() throws Exception {
        dataAccess.begin();
    }

    /* Select and others SQL statements recognizer */
    static class SelectChecker {
        /**
         * Checks if the statement is SELECT.
         *
         * @param statement the request to check.
         * @return <code>true</code> if the statement is a "SELECT" statement.
         */
        public static boolean isSelect(ProtocolRequest statement) throws Exception {
            // True only when the connection's statement type compares equal to
            // StatementType.SELECT.
            return statement.getConnection().getType().compareTo(StatementType.SELECT) == 0;
        }
    }
}
