package ObroVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Splits a SELECT that the data access cannot run as a whole into what the data access runs and
 * what the driver does itself. applyResult takes the data access's evaluation of the query (the
 * clauses it rejects); execute runs a query over one table as one pushed scan followed by the work
 * done here, and returns null for any other query; run (used by ExecutionResultSet) scans every
 * table and derived table on its own and does the joins, the WHERE filter, grouping and
 * aggregates, HAVING, the select list, DISTINCT, ORDER BY and OFFSET/LIMIT in memory. Conditions
 * of the WHERE clause that only read one table are pushed into its scan unless the evaluation
 * rejected them; they are checked again here (but those on a pseudo column, an input of the scan),
 * so pushing them only makes the scans smaller.
 */
public class QueryDecomposer {
    /**
     * The aggregate functions of the engine by name (the ExecModel registers the same functions).
     */
    private static final Map<String, FunctionDescriptor> AGGREGATES = createAggregates();

    /**
     * The rewrites of function calls into calls the engine evaluates (NOW, NULLIF, TRUNCATE, ISNULL,
     * UTC_DATE, UTC_TIME, UTC_TIMESTAMP, STDDEV, VARIANCE).
     */
    private static final FunctionTranslator[] TRANSLATORS = { new NowFunctionTranslator(), new NullIfRewriter(),
        new TruncateTranslator(), new CaseFunction(), new UtcDateFunctionRewriter(), new UtcTimeFormatRewriter(),
        new UtcTimestampRewriter(), new AggregateAliasNormalizer() };

    private final QueryExpressionNode query;
    private final ClientConfig config;
    private final QueryOptions options;
    private final Hashtable<QueryClauseType, List<Object>> unsupported = new Hashtable<QueryClauseType, List<Object>>();
    private final Set<Object> rejected = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final boolean caseSensitive;
    private boolean full;

    private final QueryDecomposer parent;
    private final RowContext outer;
    private boolean usedOuter;
    private DataAccessProvider model;
    private QueryContext session;
    private int fetchSize;
    private EmptyList parameters;
    private QueryHandler functions;
    private SessionHolder functionSession;
    private final IdentityHashMap<QueryExpressionNode, Rows> subqueries = new IdentityHashMap<QueryExpressionNode, Rows>();
    private final IdentityHashMap<TableName, Source> scans = new IdentityHashMap<TableName, Source>();

    public QueryDecomposer(QueryExpressionNode query, ClientConfig config, QueryOptions options) {
        this(query, config, options, null, null);
    }

    private QueryDecomposer(QueryExpressionNode query, ClientConfig config, QueryOptions options, QueryDecomposer parent, RowContext outer) {
        this.query = query;
        this.config = config;
        this.options = options;
        this.parent = parent;
        this.outer = outer;
        this.caseSensitive = (options != null && options.isCaseSensitive())
                || (config != null && config.getBoolean("QueryEngineCaseSensitive", false));
    }

    private static Map<String, FunctionDescriptor> createAggregates() {
        FunctionDescriptor[] list = { new CountFunction(), new CountBigFunction(), new AvgFunction(), new VarSampFunction(), new VarPopFunction(),
            new StddevSampFunction(), new StddevPopFunction(), new MaxFunction(), new MinAggregateFunction(), new SumFunction(), new SumIntegralFunction(),
            new FirstValueFunction(), new LagFunction(), new LeadFunction(), new CumeDistFunction(), new NtileFunction(), new RankFunction() };
        HashMap<String, FunctionDescriptor> table = new HashMap<String, FunctionDescriptor>();
        for (FunctionDescriptor f : list) {
            table.put(f.getName().toUpperCase(Locale.ROOT), f);
        }
        // the names that the parser and other dialects give the same aggregates
        table.put("COUNT_DISTINCT", table.get(FunctionNames.COUNT));
        table.put("STDEV", table.get(FunctionNames.STDDEV_SAMP));
        table.put("STDDEV", table.get(FunctionNames.STDDEV_POP));
        table.put("STDEVP", table.get(FunctionNames.STDDEV_POP));
        table.put("VAR", table.get(FunctionNames.VAR_SAMP));
        table.put("VARIANCE", table.get(FunctionNames.VAR_POP));
        table.put("VARP", table.get(FunctionNames.VAR_POP));
        return table;
    }

    /**
     * Takes the evaluation of the query: the clauses (and their elements) that the data access
     * rejects. With full set nothing of the query is pushed besides the table scans.
     */
    public void applyResult(QueryResult plan, boolean full) {
        this.full = full;
        unsupported.clear();
        rejected.clear();
        Hashtable<QueryClauseType, List<Object>> clauses = plan == null ? null : plan.getClauses();
        if (clauses != null) {
            for (QueryClauseType type : clauses.keySet()) {
                List<Object> elements = clauses.get(type);
                List<Object> copy = elements == null ? new ArrayList<Object>() : new ArrayList<Object>(elements);
                unsupported.put(type, copy);
                rejected.addAll(copy);
            }
        }
    }

    /**
     * The level the query is decomposed at: Full when only table scans are pushed, else the first
     * rejected clause, None when nothing was rejected.
     */
    public QueryClauseType getDecomposedQuery() {
        if (full) {
            return QueryClauseType.Full;
        }
        for (QueryClauseType type : QueryClauseType.values()) {
            if (unsupported.containsKey(type)) {
                return type;
            }
        }
        return QueryClauseType.None;
    }

    /**
     * Runs a query over one table (no joins, no set operation) as one pushed scan plus the work done
     * here; returns null for other queries, which the caller runs fully decomposed.
     */
    public Object execute(QueryContext session, int fetchHint, DataAccessProvider model, ClientConfig config) throws Exception {
        if (query == null || query instanceof CompoundQueryExpression || query.getTables().size() > 1) {
            return null;
        }
        TableName table = query.getTable();
        if (table != null && (table.hasJoin() || table.isNested() || table.isDerived())) {
            return null;
        }
        ExecutionResultSet result = new ExecutionResultSet(model);
        result.execute(session, fetchHint, this);
        return result;
    }

    /**
     * How the reading of the table is sliced: the QuerySlicer option of the connection lists the
     * groups of columns (each a comma separated list) that are read by queries of their own; null
     * without the option.
     */
    public SlicingInfo describe(TableName name) {
        String[] groups = config == null ? null : config.getStringArray(ProviderOption.QuerySlicer, (String[]) null);
        if (groups == null || groups.length == 0) {
            return null;
        }
        List<String[]> columnGroups = new ArrayList<String[]>();
        for (String group : groups) {
            String[] columns = StringUtils.split(group, true, ",", true);
            if (columns.length > 0) {
                columnGroups.add(columns);
            }
        }
        return new SlicingInfo(columnGroups);
    }

    /**
     * Runs the whole query: every table is scanned on its own and the rest is done in memory.
     */
    public Rows run(QueryContext session, int fetchSize, DataAccessProvider model) throws Exception {
        if (query == null) {
            throw new Exception("Wrong query object");
        }
        this.model = model;
        this.session = session;
        this.fetchSize = fetchSize;
        this.parameters = session == null || session.getParameters() == null ? new EmptyList() : session.getParameters();
        bindParameters(new QueryExpression(query).getParameters(), session != null && session.getDelegate() instanceof QueryContext);
        this.functions = config == null ? null : config.prepare(query);
        applyDateLiterals();
        return select(query);
    }

    /**
     * Turns each comparison col = L_TODAY(), L_LAST_N_DAYS(n), ... of the query into the range
     * that the literal's handler gives: col >= start AND col < end.
     */
    private void applyDateLiterals() throws Exception {
        new QueryVisitor() {
            @Override
            protected AbstractTask visitCondition(AbstractTask condition) throws Exception {
                if (condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getOperator() == ComparisonOperator.EQUAL
                        && ((ComparisonCondition) condition).getRight() instanceof FunctionExpression) {
                    ComparisonCondition c = (ComparisonCondition) condition;
                    FilterOperator range = LiteralFunctionRegistry.findHandler((FunctionExpression) c.getRight(), config);
                    if (range != null) {
                        return new LogicalFilter(new ComparisonCondition(c.getLeft(), ComparisonOperator.BIGGER_EQUAL, range.getRangeStart()),
                                LogicalOperator.And, new ComparisonCondition(c.getLeft(), ComparisonOperator.SMALLER, range.getRangeEnd()));
                    }
                }
                return super.visitCondition(condition);
            }
        }.visitStatement(query);
    }

    private QueryDecomposer child(QueryExpressionNode subquery, RowContext context) {
        QueryDecomposer child = new QueryDecomposer(subquery, config, options, this, context);
        child.full = full;
        child.rejected.addAll(rejected);
        child.model = model;
        child.session = session;
        child.fetchSize = fetchSize;
        child.parameters = parameters;
        child.functions = functions;
        child.functionSession = functionSession;
        return child;
    }

    // ---- parameters ----

    /**
     * Binds the values of the statement's parameters to their placeholders: a named placeholder
     * takes the parameter of its name, a "?" the parameter at its position. A part of a statement
     * (nested) keeps the values bound when the whole statement started.
     */
    private void bindParameters(ExpressionList<ParameterInfo> placeholders, boolean nested) throws Exception {
        int position = 0;
        for (ParameterInfo p : placeholders) {
            if (nested && p.hasParameter()) {
                // a part of a statement whose parameters were bound when the statement started
                position += p.isNamed() ? 0 : 1;
                continue;
            }
            ValueFormatter2 value = null;
            if (p.isNamed()) {
                value = findParameter(p.getName());
            } else {
                if (position < parameters.size()) {
                    value = parameters.get(position);
                }
                position++;
            }
            if (value != null) {
                p.bind(new BoundParameter(value.getSqlType(), value.getValue(), null,
                        new ColumnTypeInfo(value.getSqlType(), TypeInfoUtil.getDisplayWidth(value.getSqlType(), TypeInfoUtil.getPrecision(value.getSqlType())),
                                TypeInfoUtil.getPrecision(value.getSqlType()), value.getScale())));
            }
        }
    }

    /**
     * The parameter of the name; a name that is a number n (such as @1) that no parameter has is
     * the n-th parameter.
     */
    private ValueFormatter2 findParameter(String name) {
        String wanted = stripMarker(name);
        for (ValueFormatter2 p : parameters) {
            if (p != null && StringUtils.equalsIgnoreCase(stripMarker(p.getName()), wanted)) {
                return p;
            }
        }
        if (StringUtils.isNumeric(wanted)) {
            int position = Integer.parseInt(wanted) - 1;
            return position >= 0 && position < parameters.size() ? parameters.get(position) : null;
        }
        return null;
    }

    private static String stripMarker(String name) {
        if (name != null && name.length() > 1 && (name.charAt(0) == '@' || name.charAt(0) == ':' || name.charAt(0) == '?')) {
            return name.substring(1);
        }
        return name;
    }

    // ---- the SELECT ----

    private Rows select(QueryExpressionNode q) throws Exception {
        if (q instanceof CompoundQueryExpression) {
            return compound((CompoundQueryExpression) q);
        }
        ExecutionContext context = new ExecutionContext(session, parameters, fetchSize, q.getResolver());
        List<ValueExpression> conjuncts = new ArrayList<ValueExpression>();
        splitAnd(q.getWhere(), conjuncts);
        boolean pushConditions = !full && outer == null && !hasOuterJoins(q);
        boolean singleTable = q.getTables().size() == 1 && !q.getTables().get(0).hasJoin();

        Source from = null;
        for (TableName t : q.getTables()) {
            if (isNoTable(t)) {
                continue;
            }
            Source s = loadChain(t, context, conjuncts, pushConditions, singleTable);
            from = from == null ? s : join(from, s, JoinType.CROSS, null, null);
        }
        if (from == null) {
            from = new Source(new Scope());
            from.rows.add(new Object[0]);
        }

        List<Object[]> rows = new ArrayList<Object[]>();
        AbstractTask where = q.getWhere();
        for (Object[] row : from.rows) {
            if (where == null || isTrue(condition(where, context(from.scope, row)))) {
                rows.add(row);
            }
        }

        List<FunctionExpression> aggregates = new ArrayList<FunctionExpression>();
        for (ColumnExpression c : q.getColumns()) {
            collectAggregates(c, aggregates);
        }
        collectAggregates(q.getHaving(), aggregates);
        for (OrderItem o : q.getOrderBy()) {
            collectAggregates(o.getExpression(), aggregates);
        }
        boolean grouped = !q.getGroupBy().isEmpty() || !aggregates.isEmpty() || q.getHaving() != null;

        List<RowContext> contexts = new ArrayList<RowContext>();
        if (grouped) {
            for (Group g : group(q, from.scope, rows)) {
                RowContext rc = context(from.scope, g.first);
                rc.groupRows = g.rows;
                rc.aggregates = computeAggregates(aggregates, from.scope, g.rows);
                if (q.getHaving() == null || isTrue(condition(q.getHaving(), rc))) {
                    contexts.add(rc);
                }
            }
        } else {
            for (Object[] row : rows) {
                contexts.add(context(from.scope, row));
            }
        }

        List<FunctionExpression> windows = new ArrayList<FunctionExpression>();
        for (ColumnExpression c : q.getColumns()) {
            collectWindows(c, windows);
        }
        for (OrderItem o : q.getOrderBy()) {
            collectWindows(o.getExpression(), windows);
        }
        for (FunctionExpression w : windows) {
            Object[] results = window(w, contexts);
            for (int i = 0; i < contexts.size(); i++) {
                RowContext rc = contexts.get(i);
                if (rc.aggregates == null) {
                    rc.aggregates = new IdentityHashMap<ValueExpression, Object>();
                }
                rc.aggregates.put(w, results[i]);
            }
        }

        List<Item> items = expandSelectList(q, from.scope);
        List<Object[]> values = new ArrayList<Object[]>(contexts.size());
        List<Object[]> keys = new ArrayList<Object[]>(contexts.size());
        ExpressionList<OrderItem> order = q.getOrderBy();
        for (RowContext rc : contexts) {
            Object[] out = new Object[items.size()];
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                out[i] = item.source >= 0 ? rc.row[item.source] : value(item.expression, rc);
            }
            values.add(out);
            if (!order.isEmpty()) {
                keys.add(sortKeys(order, items, out, rc));
            }
        }
        return finish(q, items, values, keys);
    }

    /**
     * DISTINCT, ORDER BY and OFFSET/LIMIT over the projected rows, and the columns of the result.
     */
    private Rows finish(QueryExpressionNode q, List<Item> items, List<Object[]> values, List<Object[]> keys) throws Exception {
        List<Integer> order = new ArrayList<Integer>(values.size());
        for (int i = 0; i < values.size(); i++) {
            order.add(i);
        }
        if (q.isDistinct()) {
            Set<List<String>> seen = new HashSet<List<String>>();
            List<Integer> kept = new ArrayList<Integer>();
            for (Integer i : order) {
                if (seen.add(rowKey(values.get(i), false))) {
                    kept.add(i);
                }
            }
            order = kept;
        }
        if (!keys.isEmpty()) {
            final ExpressionList<OrderItem> items2 = q.getOrderBy();
            final List<Object[]> sortKeys = keys;
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return compareKeys(items2, sortKeys.get(a), sortKeys.get(b));
                }
            });
        }
        int offset = Math.max(0, intValue(q.getOffsetClause(), 0));
        int limit = intValue(q.getLimitClause(), -1);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = offset; i < order.size() && (limit < 0 || rows.size() < limit); i++) {
            rows.add(values.get(order.get(i)));
        }
        ColumnMetadata[] columns = new ColumnMetadata[items.size()];
        for (int i = 0; i < items.size(); i++) {
            columns[i] = items.get(i).metadata(i, values);
        }
        return new Rows(columns, rows);
    }

    private int intValue(ValueExpression e, int defaultValue) throws Exception {
        if (e == null) {
            return defaultValue;
        }
        Object v = value(e, context(new Scope(), new Object[0]));
        if (v == null) {
            return defaultValue;
        }
        return toNumber(v).intValue();
    }

    // ---- FROM ----

    /**
     * True for the empty reference of a SELECT without FROM.
     */
    private static boolean isNoTable(TableName t) {
        return t == null || (StringUtils.isEmpty(t.getName()) && !t.isDerived() && !t.isFunction() && !t.isNested() && !t.hasJoin());
    }

    private static boolean hasOuterJoins(QueryExpressionNode q) {
        for (JoinDefinition j : q.getJoins()) {
            JoinType t = j.getJoinType();
            if (t == JoinType.LEFT || t == JoinType.RIGHT || t == JoinType.FULL || t == JoinType.LEFT_SEMI || t == JoinType.LEFT_ANTI) {
                return true;
            }
        }
        for (TableName t : q.getTables()) {
            if (t.isNested()) {
                return true;
            }
        }
        return false;
    }

    private Source loadChain(TableName first, ExecutionContext context, List<ValueExpression> conjuncts, boolean push, boolean single) throws Exception {
        Source left = load(first, JoinType.NONE, context, conjuncts, push, single);
        TableName current = first;
        while (current.getJoin() != null) {
            JoinDefinition j = current.getJoin();
            Source right = load(j.getTable(), j.getJoinType(), context, conjuncts, push, single);
            left = join(left, right, j.getJoinType(), j.getCondition(), j.getColumns());
            current = j.getTable();
        }
        return left;
    }

    private Source load(TableName t, JoinType joinType, ExecutionContext context, List<ValueExpression> conjuncts, boolean push, boolean single) throws Exception {
        if (t.isNested()) {
            return loadChain(t.getNested(), context, conjuncts, false, false);
        }
        if (t.getPivot() != null) {
            throw new Exception("PIVOT and UNPIVOT of '" + t.getAliasOrName() + "' cannot be run by the query engine.");
        }
        if (push && !t.isDerived()) {
            ExpressionList<ValueExpression> pushed = new ExpressionList<ValueExpression>();
            for (ValueExpression c : conjuncts) {
                ValueExpression copy = pushable(c, t, single);
                if (copy != null) {
                    pushed.add(copy);
                }
            }
            context.setConditions(t, pushed);
        }
        // a table read without pushed conditions gives the same rows for every evaluation of a
        // sub-query, so its scan is read once per statement
        QueryDecomposer root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        boolean reusable = !t.isDerived() && context.getConditions(t).isEmpty();
        if (reusable && root.scans.containsKey(t)) {
            return root.scans.get(t);
        }
        ExecutionResult executable = model.execute(t.isDerived() ? t.getSubquery() : null, context, t, joinType);
        ColumnAlterSpec result = executable.open();
        Source source = new Source(new Scope());
        try {
            ColumnMetadata[] columns = result.getColumns();
            String alias = t.hasAlias() ? t.getAlias() : (t.isDerived() ? null : t.getName());
            String table = t.isDerived() ? null : t.getName();
            for (ColumnMetadata m : columns) {
                String label = StringUtils.isEmpty(m.getRemarks()) ? m.getColumnName() : m.getRemarks();
                source.scope.columns.add(new Column(table, alias, label, m));
            }
            while (result.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = result.getValue(i);
                }
                source.rows.add(row);
            }
        } finally {
            result.close();
        }
        if (reusable) {
            root.scans.put(t, source);
        }
        return source;
    }

    /**
     * A copy of the condition with its parameters as literals when it can be pushed into the scan of
     * the table: it reads only that table's columns, was not rejected and has no sub-query or
     * aggregate; else null.
     */
    private ValueExpression pushable(ValueExpression e, TableName t, boolean single) {
        if (e == null || rejected.contains(e)) {
            return null;
        }
        if (e instanceof ParameterInfo) {
            ParameterInfo p = (ParameterInfo) e;
            if (p.isPlaceholder() && !p.hasParameter()) {
                return null;
            }
            return new ParameterInfo(p.getParameter());
        }
        if (e instanceof AllColumnsExpression) {
            return null;
        }
        if (e instanceof ColumnReference) {
            ColumnReference c = (ColumnReference) e;
            if (c.getValueExpression() != null) {
                return null;
            }
            TableName ref = c.getTable();
            boolean own = ref == null ? single : (matchesName(ref.getName(), t.getAlias()) || (!t.hasAlias() && matchesName(ref.getName(), t.getName())));
            return own ? new ColumnReference(ref == null ? null : (TableName) ref.clone(), c.getName()) : null;
        }
        if (e instanceof FunctionExpression) {
            FunctionExpression f = (FunctionExpression) e;
            if (isAggregateName(f.getName()) || "CASE".equalsIgnoreCase(f.getName())) {
                return null;
            }
            ExpressionList<ValueExpression> args = new ExpressionList<ValueExpression>();
            for (ValueExpression a : f.getArguments()) {
                ValueExpression copy = pushable(a, t, single);
                if (copy == null) {
                    return null;
                }
                args.add(copy);
            }
            return new FunctionExpression(f.getName(), null, args, f.getOptions());
        }
        if (e instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) e;
            if (c.getOperator() == ComparisonOperator.CUSTOM || c.getSubquery() != null) {
                return null;
            }
            ValueExpression left = pushable(c.getLeft(), t, single);
            ValueExpression right = c.getRight() == null ? null : pushable(c.getRight(), t, single);
            ValueExpression escape = c.getEscape() == null ? null : pushable(c.getEscape(), t, single);
            if (left == null || (c.getRight() != null && right == null) || (c.getEscape() != null && escape == null)) {
                return null;
            }
            return new ComparisonCondition(left, c.getOperator(), c.isNegated(), right, escape);
        }
        if (e instanceof LogicalFilter) {
            LogicalFilter f = (LogicalFilter) e;
            ValueExpression left = pushable(f.getLeft(), t, single);
            ValueExpression right = pushable(f.getRight(), t, single);
            return left == null || right == null ? null : new LogicalFilter(left, f.getOperator(), right);
        }
        if (e instanceof NegatedComparison) {
            ValueExpression inner = pushable(((NegatedComparison) e).getCondition(), t, single);
            return inner == null ? null : new NegatedComparison(inner);
        }
        if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            ValueExpression left = pushable(b.getLeft(), t, single);
            ValueExpression right = pushable(b.getRight(), t, single);
            return left == null || right == null ? null : new BinaryExpression(b.getOperator(), left, right);
        }
        if (e instanceof CompositeNode) {
            ValueExpression[] children = ((CompositeNode) e).getChildren();
            ValueExpression[] copies = new ValueExpression[children.length];
            for (int i = 0; i < children.length; i++) {
                copies[i] = pushable(children[i], t, single);
                if (copies[i] == null) {
                    return null;
                }
            }
            return new CompositeNode(copies);
        }
        return null;
    }

    private static void splitAnd(ValueExpression e, List<ValueExpression> into) {
        if (e == null) {
            return;
        }
        if (e instanceof LogicalFilter && ((LogicalFilter) e).getOperator() == LogicalOperator.And) {
            splitAnd(((LogicalFilter) e).getLeft(), into);
            splitAnd(((LogicalFilter) e).getRight(), into);
        } else {
            into.add(e);
        }
    }

    // ---- joins ----

    private Source join(Source left, Source right, JoinType type, AbstractTask condition, ValueExpression[] using) throws Exception {
        Scope scope = left.scope.concat(right.scope);
        boolean semi = type == JoinType.LEFT_SEMI;
        boolean anti = type == JoinType.LEFT_ANTI;
        List<int[]> equal = new ArrayList<int[]>();
        if (type == JoinType.NATURAL || (using != null && using.length > 0)) {
            int width = left.scope.columns.size();
            for (int i = 0; i < width; i++) {
                String name = left.scope.columns.get(i).name;
                boolean wanted = type == JoinType.NATURAL;
                for (int u = 0; using != null && u < using.length; u++) {
                    if (using[u] instanceof ColumnExpression && matchesName(((ColumnExpression) using[u]).getName(), name)) {
                        wanted = true;
                    }
                }
                int j = wanted ? right.scope.indexOf(name) : -1;
                if (j >= 0) {
                    equal.add(new int[] { i, width + j });
                }
            }
        }
        int[] hash = hashColumns(condition, left.scope, right.scope);
        Map<String, List<Integer>> index = null;
        if (hash != null) {
            index = new HashMap<String, List<Integer>>();
            for (int j = 0; j < right.rows.size(); j++) {
                Object key = right.rows.get(j)[hash[1]];
                if (key != null) {
                    String k = keyOf(key, true);
                    List<Integer> list = index.get(k);
                    if (list == null) {
                        list = new ArrayList<Integer>();
                        index.put(k, list);
                    }
                    list.add(j);
                }
            }
        }
        List<Object[]> out = new ArrayList<Object[]>();
        boolean[] rightMatched = new boolean[right.rows.size()];
        int leftWidth = left.scope.columns.size();
        int rightWidth = right.scope.columns.size();
        for (Object[] l : left.rows) {
            boolean matched = false;
            List<Integer> candidates = null;
            if (index != null) {
                Object key = l[hash[0]];
                candidates = key == null ? null : index.get(keyOf(key, true));
                if (candidates == null) {
                    candidates = new ArrayList<Integer>();
                }
            }
            int count = candidates == null ? right.rows.size() : candidates.size();
            for (int n = 0; n < count; n++) {
                int j = candidates == null ? n : candidates.get(n);
                Object[] combined = concat(l, right.rows.get(j), leftWidth, rightWidth);
                if (joinMatches(combined, scope, condition, equal)) {
                    matched = true;
                    rightMatched[j] = true;
                    if (semi || anti) {
                        break;
                    }
                    out.add(combined);
                }
            }
            if ((semi && matched) || (anti && !matched)) {
                out.add(l);
            } else if (!matched && (type == JoinType.LEFT || type == JoinType.FULL)) {
                out.add(concat(l, null, leftWidth, rightWidth));
            }
        }
        if (type == JoinType.RIGHT || type == JoinType.FULL) {
            for (int j = 0; j < right.rows.size(); j++) {
                if (!rightMatched[j]) {
                    out.add(concat(null, right.rows.get(j), leftWidth, rightWidth));
                }
            }
        }
        Source result = new Source(semi || anti ? left.scope : scope);
        result.rows.addAll(out);
        return result;
    }

    private boolean joinMatches(Object[] row, Scope scope, AbstractTask condition, List<int[]> equal) throws Exception {
        for (int[] pair : equal) {
            Object a = row[pair[0]];
            Object b = row[pair[1]];
            if (a == null || b == null || compareValues(a, b) != 0) {
                return false;
            }
        }
        return condition == null || isTrue(condition(condition, context(scope, row)));
    }

    /**
     * The left and right column of an equality of the ON condition (or of one of its AND parts)
     * that compares a column of each side, for a hashed join; null when there is none.
     */
    private int[] hashColumns(ValueExpression condition, Scope left, Scope right) throws Exception {
        List<ValueExpression> parts = new ArrayList<ValueExpression>();
        splitAnd(condition, parts);
        for (ValueExpression p : parts) {
            if (!(p instanceof ComparisonCondition)) {
                continue;
            }
            ComparisonCondition c = (ComparisonCondition) p;
            if (c.getOperator() != ComparisonOperator.EQUAL || c.isNegated() || !(c.getLeft() instanceof ColumnReference)
                    || !(c.getRight() instanceof ColumnReference)) {
                continue;
            }
            ColumnReference a = (ColumnReference) c.getLeft();
            ColumnReference b = (ColumnReference) c.getRight();
            if (a.getValueExpression() != null || b.getValueExpression() != null) {
                continue;
            }
            int al = left.find(a.getTable(), a.getName());
            int ar = right.find(a.getTable(), a.getName());
            int bl = left.find(b.getTable(), b.getName());
            int br = right.find(b.getTable(), b.getName());
            if (al >= 0 && ar < 0 && br >= 0 && bl < 0) {
                return new int[] { al, br };
            }
            if (bl >= 0 && br < 0 && ar >= 0 && al < 0) {
                return new int[] { bl, ar };
            }
        }
        return null;
    }

    private static Object[] concat(Object[] left, Object[] right, int leftWidth, int rightWidth) {
        Object[] row = new Object[leftWidth + rightWidth];
        if (left != null) {
            System.arraycopy(left, 0, row, 0, leftWidth);
        }
        if (right != null) {
            System.arraycopy(right, 0, row, leftWidth, rightWidth);
        }
        return row;
    }

    // ---- grouping ----

    private static final class Group {
        Object[] first;
        final List<Object[]> rows = new ArrayList<Object[]>();
    }

    private List<Group> group(QueryExpressionNode q, Scope scope, List<Object[]> rows) throws Exception {
        List<ValueExpression> by = new ArrayList<ValueExpression>();
        for (ValueExpression g : q.getGroupBy()) {
            by.add(groupItem(g, q, scope));
        }
        LinkedHashMap<List<String>, Group> groups = new LinkedHashMap<List<String>, Group>();
        for (Object[] row : rows) {
            RowContext rc = context(scope, row);
            List<String> key = new ArrayList<String>(by.size());
            for (ValueExpression g : by) {
                key.add(keyOf(value(g, rc), false));
            }
            Group group = groups.get(key);
            if (group == null) {
                group = new Group();
                group.first = row;
                groups.put(key, group);
            }
            group.rows.add(row);
        }
        if (by.isEmpty() && groups.isEmpty()) {
            Group all = new Group();
            all.first = new Object[scope.columns.size()];
            groups.put(new ArrayList<String>(), all);
        }
        return new ArrayList<Group>(groups.values());
    }

    /**
     * The expression a GROUP BY item stands for: a select list position, an alias of the select
     * list that is no column of the tables, or the item itself.
     */
    private ValueExpression groupItem(ValueExpression g, QueryExpressionNode q, Scope scope) throws Exception {
        if (g instanceof ParameterInfo && ((ParameterInfo) g).isConstant() && ((ParameterInfo) g).getParameter().getDataType() == DataType.NUMBER) {
            int n = ((ParameterInfo) g).getParameter().getIntValue(0);
            if (n >= 1 && n <= q.getColumns().size()) {
                return q.getColumns().get(n - 1);
            }
        }
        if (g instanceof ColumnReference && ((ColumnReference) g).getTable() == null && ((ColumnReference) g).getValueExpression() == null
                && scope.find(null, ((ColumnReference) g).getName()) < 0) {
            for (ColumnExpression c : q.getColumns()) {
                if (c.hasAlias() && matchesName(c.getAlias(), ((ColumnReference) g).getName())) {
                    return c;
                }
            }
        }
        return g;
    }

    private void collectAggregates(ValueExpression e, List<FunctionExpression> into) {
        if (e == null || e instanceof MetadataRequest || e instanceof ExistsPredicate) {
            return;
        }
        if (e instanceof FunctionExpression && ((FunctionExpression) e).getWindowOrder() != null) {
            for (ValueExpression p : ((FunctionExpression) e).getPartitionBy()) {
                collectAggregates(p, into);
            }
            for (OrderItem o : ((FunctionExpression) e).getWindowOrder()) {
                collectAggregates(o.getExpression(), into);
            }
        } else if (e instanceof FunctionExpression && isAggregateName(((FunctionExpression) e).getName())) {
            into.add((FunctionExpression) e);
            return;
        }
        for (ValueExpression child : children(e)) {
            collectAggregates(child, into);
        }
    }

    private void collectWindows(ValueExpression e, List<FunctionExpression> into) {
        if (e == null || e instanceof MetadataRequest || e instanceof ExistsPredicate) {
            return;
        }
        if (e instanceof FunctionExpression && ((FunctionExpression) e).getWindowOrder() != null) {
            into.add((FunctionExpression) e);
            return;
        }
        for (ValueExpression child : children(e)) {
            collectWindows(child, into);
        }
    }

    /**
     * The values of a window function for the rows, in their order. The rows are split by the
     * PARTITION BY keys; a GroupedRowSet takes each partition's rows, each holding the value of the
     * function's argument (STAR for a call without one), its ORDER BY keys and the function's state,
     * and computes the function over them.
     */
    private Object[] window(FunctionExpression w, List<RowContext> contexts) throws Exception {
        final ExpressionList<OrderItem> order = w.getWindowOrder();
        final boolean[] descending = new boolean[order.size()];
        for (int k = 0; k < descending.length; k++) {
            descending[k] = order.get(k).getSortOrder() == SortOrder.Desc;
        }
        LinkedHashMap<List<String>, List<Integer>> partitions = new LinkedHashMap<List<String>, List<Integer>>();
        for (int i = 0; i < contexts.size(); i++) {
            List<String> key = new ArrayList<String>();
            for (ValueExpression p : w.getPartitionBy()) {
                key.add(keyOf(value(p, contexts.get(i)), false));
            }
            partitions.computeIfAbsent(key, k -> new ArrayList<Integer>()).add(i);
        }
        Object[] results = new Object[contexts.size()];
        BindContext binding = new BindContext(caseSensitive, 16);
        ExpressionList<ValueExpression> args = w.getArguments();
        boolean star = args.isEmpty() || args.get(0) instanceof AllColumnsExpression;
        for (List<Integer> partition : partitions.values()) {
            GroupedRowSet set = new GroupedRowSet(w, null);
            set.setIndex(2);
            AbstractNode argument = (AbstractNode) set.getArguments().get(0);
            argument.setIndex(0);
            if (!order.isEmpty()) {
                set.updateArgument(null, new AbstractNode("ORDER BY", set) {
                    @Override
                    public boolean isOrderKey() {
                        return true;
                    }

                    @Override
                    public Value evaluateAggregate(Row row) {
                        return new SortKey(row.get(1).getObject(), descending);
                    }
                });
            }
            set.bind(binding);
            set.setChildren(Collections.<RowExpression>singletonList(argument));
            List<Row> rows = new ArrayList<Row>();
            for (int i : partition) {
                Object[] keys = new Object[order.size()];
                for (int k = 0; k < keys.length; k++) {
                    keys[k] = value(order.get(k).getExpression(), contexts.get(i));
                }
                Row row = new GroupRow();
                row.add(star ? SpecialValues.STAR : new Value(value(args.get(0), contexts.get(i))));
                row.add(new Value(keys));
                set.insertNode(row, row, 2);
                rows.add(row);
            }
            for (int r = 0; r < rows.size(); r++) {
                set.setValue(rows.get(r), r);
            }
            boolean ordered = set.findNodes(binding) != null;
            for (int r = 0; r < rows.size(); r++) {
                results[partition.get(r)] = (ordered ? set.evaluateAggregate(rows.get(r)) : rows.get(r).get(2)).getObject();
            }
        }
        return results;
    }

    private static boolean isAggregateName(String name) {
        return name != null && (FunctionRegistry.isAggregate(name) || AGGREGATES.containsKey(name.toUpperCase(Locale.ROOT)));
    }

    private IdentityHashMap<ValueExpression, Object> computeAggregates(List<FunctionExpression> aggregates, Scope scope, List<Object[]> rows) throws Exception {
        IdentityHashMap<ValueExpression, Object> values = new IdentityHashMap<ValueExpression, Object>();
        for (FunctionExpression f : aggregates) {
            String name = ((ColumnExpression) translate(f)).getName().toUpperCase(Locale.ROOT);
            boolean distinct = (f.getOptions() != null && f.getOptions().isDistinct()) || "COUNT_DISTINCT".equals(name);
            ExpressionList<ValueExpression> args = f.getArguments();
            boolean star = args.isEmpty() || args.get(0) instanceof AllColumnsExpression;
            List<Object> list = new ArrayList<Object>(rows.size());
            Set<String> seen = distinct ? new HashSet<String>() : null;
            for (Object[] row : rows) {
                Object v = star ? Boolean.TRUE : value(args.get(0), context(scope, row));
                if (v != null && (seen == null || seen.add(keyOf(v, false)))) {
                    list.add(v);
                }
            }
            FunctionDescriptor function = AGGREGATES.get(name);
            if (function == null && functions != null) {
                function = functions.resolve(f);
            }
            if (function == null) {
                throw new Exception("The aggregate function " + f.getName() + " is not supported.");
            }
            values.put(f, function.invoke(functionSession(), list.toArray()));
        }
        return values;
    }

    // ---- select list and ORDER BY ----

    /**
     * A column of the result: a column of the tables copied as it is (source) or an expression.
     */
    private final class Item {
        final ValueExpression expression;
        final String label;
        final int source;
        final Column column;

        Item(ValueExpression expression, String label, int source, Column column) {
            this.expression = expression;
            this.label = label;
            this.source = source;
            this.column = column;
        }

        ColumnMetadata metadata(int ordinal, List<Object[]> values) {
            if (column != null && column.meta != null) {
                ColumnMetadata m = column.meta;
                return ColumnInfo5.fromMetadata(ordinal, m.getTableName(), column.alias, m.getColumnName(), label, m);
            }
            Object sample = null;
            for (Object[] row : values) {
                if (row[ordinal] != null) {
                    sample = row[ordinal];
                    break;
                }
            }
            int type = sqlTypeOf(sample);
            int size = sizeOf(type);
            return new ColumnInfo5(ordinal, "", "", "", "", label, label, type, 0, size, size, type, true, true,
                    sample instanceof Number, false, false, false, true, null, null, null);
        }
    }

    private List<Item> expandSelectList(QueryExpressionNode q, Scope scope) throws Exception {
        List<Item> items = new ArrayList<Item>();
        for (ColumnExpression c : q.getColumns()) {
            if (c instanceof AllColumnsExpression) {
                TableName t = c.getTable();
                for (int i = 0; i < scope.columns.size(); i++) {
                    Column col = scope.columns.get(i);
                    if (t == null || col.matches(t)) {
                        items.add(new Item(null, col.name, i, col));
                    }
                }
                continue;
            }
            if (c instanceof ColumnReference && c.getValueExpression() == null) {
                int i = scope.find(c.getTable(), c.getName());
                if (i >= 0) {
                    items.add(new Item(c, c.getLabel(), -1, scope.columns.get(i)));
                    continue;
                }
            }
            items.add(new Item(c, c.getLabel(), -1, null));
        }
        return items;
    }

    private Object[] sortKeys(ExpressionList<OrderItem> order, List<Item> items, Object[] out, RowContext rc) throws Exception {
        Object[] keys = new Object[order.size()];
        for (int k = 0; k < order.size(); k++) {
            ValueExpression e = order.get(k).getExpression();
            int position = outputPosition(e, items);
            keys[k] = position >= 0 ? out[position] : value(e, rc);
        }
        return keys;
    }

    /**
     * The result column an ORDER BY item names: by position or by an alias of the select list; -1
     * when it is an expression of the tables.
     */
    private int outputPosition(ValueExpression e, List<Item> items) {
        if (e instanceof ParameterInfo && ((ParameterInfo) e).isConstant() && ((ParameterInfo) e).getParameter().getDataType() == DataType.NUMBER) {
            int n = ((ParameterInfo) e).getParameter().getIntValue(0);
            return n >= 1 && n <= items.size() ? n - 1 : -1;
        }
        if (e instanceof ColumnReference && ((ColumnReference) e).getTable() == null && ((ColumnReference) e).getValueExpression() == null) {
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (item.expression instanceof ColumnExpression && ((ColumnExpression) item.expression).hasAlias()
                        && matchesName(item.label, ((ColumnReference) e).getName())) {
                    return i;
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).expression == e) {
                return i;
            }
        }
        return -1;
    }

    private int compareKeys(ExpressionList<OrderItem> order, Object[] a, Object[] b) {
        for (int k = 0; k < order.size(); k++) {
            OrderItem item = order.get(k);
            boolean descending = item.getSortOrder() == SortOrder.Desc;
            boolean nullsFirst = item.isNullOrderGiven() ? item.isNullsFirst() : !descending;
            Object x = a[k];
            Object y = b[k];
            int c;
            if (x == null || y == null) {
                if (x == y) {
                    continue;
                }
                return (x == null) == nullsFirst ? -1 : 1;
            }
            try {
                c = compareValues(x, y);
            } catch (Exception ex) {
                c = String.valueOf(x).compareTo(String.valueOf(y));
            }
            if (c != 0) {
                return descending ? -c : c;
            }
        }
        return 0;
    }

    // ---- UNION, INTERSECT, EXCEPT ----

    private Rows compound(CompoundQueryExpression q) throws Exception {
        Rows left = side(q.getLeft());
        Rows right = side(q.getRight());
        if (left.columns.length != right.columns.length) {
            throw new Exception("Queries combined using a UNION operator must have an equal number of expressions in their target lists");
        }
        String operator = q.getOperator() == null ? "UNION" : q.getOperator().toUpperCase(Locale.ROOT);
        List<Object[]> rows = new ArrayList<Object[]>();
        if (operator.startsWith("UNION")) {
            rows.addAll(left.rows);
            rows.addAll(right.rows);
            if (!q.isAll()) {
                rows = distinctRows(rows);
            }
        } else {
            Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
            for (Object[] r : right.rows) {
                List<String> key = rowKey(r, false);
                Integer n = counts.get(key);
                counts.put(key, n == null ? 1 : n + 1);
            }
            boolean intersect = operator.startsWith("INTERSECT");
            for (Object[] r : left.rows) {
                List<String> key = rowKey(r, false);
                Integer n = counts.get(key);
                boolean found = n != null && n > 0;
                if (found && q.isAll()) {
                    counts.put(key, n - 1);
                }
                if (found == intersect) {
                    rows.add(r);
                }
            }
            if (!q.isAll()) {
                rows = distinctRows(rows);
            }
        }
        List<Item> items = new ArrayList<Item>();
        Scope scope = new Scope();
        for (int i = 0; i < left.columns.length; i++) {
            ColumnMetadata m = left.columns[i];
            String label = StringUtils.isEmpty(m.getRemarks()) ? m.getColumnName() : m.getRemarks();
            Column c = new Column(null, null, label, m);
            scope.columns.add(c);
            items.add(new Item(new ColumnReference(label), label, i, c));
        }
        List<Object[]> keys = new ArrayList<Object[]>();
        if (!q.getOrderBy().isEmpty()) {
            for (Object[] r : rows) {
                keys.add(sortKeys(q.getOrderBy(), items, r, context(scope, r)));
            }
        }
        return finish(q, items, rows, keys);
    }

    private Rows side(QueryExpressionNode node) throws Exception {
        if (outer != null || model == null) {
            return child(node, outer).select(node);
        }
        ExecutionContext context = new ExecutionContext(session, parameters, fetchSize, node.getResolver());
        ColumnAlterSpec result = model.execute(node, context, node.getTable(), JoinType.NONE).open();
        try {
            ColumnMetadata[] columns = result.getColumns();
            List<Object[]> rows = new ArrayList<Object[]>();
            while (result.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = result.getValue(i);
                }
                rows.add(row);
            }
            return new Rows(columns, rows);
        } finally {
            result.close();
        }
    }

    private List<Object[]> distinctRows(List<Object[]> rows) {
        Set<List<String>> seen = new HashSet<List<String>>();
        List<Object[]> kept = new ArrayList<Object[]>();
        for (Object[] r : rows) {
            if (seen.add(rowKey(r, false))) {
                kept.add(r);
            }
        }
        return kept;
    }

    // ---- evaluation ----

    /**
     * A row being evaluated: the columns it has, its values, the row of the query around a
     * sub-query and, for a group, its rows and aggregate values.
     */
    static final class RowContext {
        final Scope scope;
        final Object[] row;
        final RowContext outer;
        List<Object[]> groupRows;
        IdentityHashMap<ValueExpression, Object> aggregates;

        RowContext(Scope scope, Object[] row, RowContext outer) {
            this.scope = scope;
            this.row = row;
            this.outer = outer;
        }
    }

    private RowContext context(Scope scope, Object[] row) {
        return new RowContext(scope, row, outer);
    }

    private Object value(ValueExpression e, RowContext rc) throws Exception {
        if (e == null) {
            return null;
        }
        if (rc.aggregates != null && rc.aggregates.containsKey(e)) {
            return rc.aggregates.get(e);
        }
        if (e instanceof ParameterInfo) {
            return parameterValue((ParameterInfo) e);
        }
        if (e instanceof AllColumnsExpression) {
            throw new Exception("'*' cannot be used as a value.");
        }
        if (e instanceof FunctionExpression) {
            return function((FunctionExpression) e, rc);
        }
        if (e instanceof ColumnReference && ((ColumnReference) e).getValueExpression() == null) {
            return column((ColumnReference) e, rc);
        }
        if (e instanceof ExpressionWrapper) {
            return value(((ExpressionWrapper) e).getSource(), rc);
        }
        if (e instanceof ColumnExpression) {
            return value(((ColumnExpression) e).getValueExpression(), rc);
        }
        if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            return arithmetic(b.getOperator(), value(b.getLeft(), rc), value(b.getRight(), rc));
        }
        if (e instanceof MetadataRequest) {
            Rows r = subquery(((MetadataRequest) e).getQuery(), rc);
            if (r.rows.isEmpty()) {
                return null;
            }
            if (r.rows.size() > 1) {
                throw new Exception("Subquery returned more than 1 value where only one value is allowed.");
            }
            return r.rows.get(0).length == 0 ? null : r.rows.get(0)[0];
        }
        if (e instanceof CompositeNode) {
            ValueExpression[] children = ((CompositeNode) e).getChildren();
            Object[] values = new Object[children.length];
            for (int i = 0; i < children.length; i++) {
                values[i] = value(children[i], rc);
            }
            return values;
        }
        if (e instanceof AbstractTask) {
            return condition((AbstractTask) e, rc);
        }
        throw new Exception("The expression '" + e + "' cannot be evaluated by the query engine.");
    }

    private Object parameterValue(ParameterInfo p) throws Exception {
        if (p.isPlaceholder() && !p.hasParameter()) {
            ValueFormatter2 named = findParameter(p.getName());
            if (named == null) {
                throw new Exception("Parameter '" + p.getName() + "' not found");
            }
            return named.getValue();
        }
        return literal(p.getParameter());
    }

    private static Object literal(BoundParameter b) {
        Object v = b.getValue();
        if (v == null) {
            return null;
        }
        switch (b.getDataType()) {
            case NULL:
                return null;
            case NUMBER:
                return v instanceof String ? parseNumber((String) v, true) : v;
            case BOOLEAN:
                return v instanceof String ? Boolean.valueOf(((String) v).trim().equalsIgnoreCase("true") || "1".equals(((String) v).trim())) : v;
            default:
                return v;
        }
    }

    /**
     * The value of a column of the row, or of the row of an enclosing query; a column found that
     * many levels out marks this sub-query and the ones between as depending on the outer rows.
     */
    private Object column(ColumnReference c, RowContext rc) throws Exception {
        int level = 0;
        for (RowContext ctx = rc; ctx != null; ctx = ctx.outer, level++) {
            int i = ctx.scope.find(c.getTable(), c.getName());
            if (i >= 0) {
                QueryDecomposer d = this;
                for (int n = 0; n < level && d != null; n++, d = d.parent) {
                    d.usedOuter = true;
                }
                return ctx.row[i];
            }
        }
        throw new Exception("Invalid column name '" + c + "'.");
    }

    /**
     * The rows of a sub-query for the row; a sub-query that reads no column of the rows around it
     * is run once.
     */
    private Rows subquery(QueryExpressionNode q, RowContext rc) throws Exception {
        Rows cached = subqueries.get(q);
        if (cached != null) {
            return cached;
        }
        QueryDecomposer child = child(q, rc);
        Rows r = child.select(q);
        if (!child.usedOuter) {
            subqueries.put(q, r);
        }
        return r;
    }

    /**
     * The call as the first translator that matches it rewrites it; the call itself when none does.
     */
    private static ValueExpression translate(FunctionExpression f) throws Exception {
        for (FunctionTranslator t : TRANSLATORS) {
            if (t.matches(f)) {
                return t.translate(f);
            }
        }
        return f;
    }

    private Object function(FunctionExpression f, RowContext rc) throws Exception {
        ValueExpression translated = translate(f);
        if (translated != f) {
            return value(translated, rc);
        }
        String name = f.getName() == null ? "" : f.getName().toUpperCase(Locale.ROOT);
        ExpressionList<ValueExpression> args = f.getArguments();
        if (isAggregateName(name)) {
            throw new Exception("An aggregate may not appear here: " + f.getText());
        }
        if ("CASE".equals(name)) {
            ValueExpression operand = args.isEmpty() ? null : args.get(0);
            Object subject = operand == null ? null : value(operand, rc);
            int i = 1;
            for (; i + 1 < args.size(); i += 2) {
                boolean hit;
                if (operand == null) {
                    hit = isTrue(args.get(i) instanceof AbstractTask ? condition((AbstractTask) args.get(i), rc) : truth(value(args.get(i), rc)));
                } else {
                    Object when = value(args.get(i), rc);
                    hit = subject != null && when != null && compareValues(subject, when) == 0;
                }
                if (hit) {
                    return value(args.get(i + 1), rc);
                }
            }
            return i < args.size() ? value(args.get(i), rc) : null;
        }
        if ("CAST".equals(name) && args.size() == 2) {
            return cast(value(args.get(0), rc), String.valueOf(value(args.get(1), rc)));
        }
        Object[] values = new Object[args.size()];
        for (int i = 0; i < args.size(); i++) {
            values[i] = value(args.get(i), rc);
        }
        FunctionDescriptor descriptor = functions == null ? null : functions.resolve(f);
        if (descriptor == null) {
            throw new Exception("The function " + f.getName() + " is not supported by the query engine.");
        }
        return descriptor.invoke(functionSession(), values);
    }

    private SessionHolder functionSession() {
        if (functionSession == null) {
            final ConditionEvaluator evaluator = new ConditionEvaluator();
            functionSession = new SessionHolder() {
                private TypedValueReader reader;
                private TypedValueReader writer;

                @Override
                public MetadataSource getConfig() {
                    return config;
                }

                @Override
                public ValueComparer getCommand() {
                    return (left, right, operator) -> evaluator.evaluate(left, right, operator);
                }

                @Override
                public TypedValueReader getReader() {
                    if (reader == null) {
                        reader = new EndpointValueReader(config == null ? null : config.getPrimaryEndpoint());
                    }
                    return reader;
                }

                @Override
                public TypedValueReader getWriter() {
                    if (writer == null) {
                        writer = new EndpointValueReader(config == null ? null : config.getSecondaryEndpoint());
                    }
                    return writer;
                }
            };
        }
        return functionSession;
    }

    private static Object cast(Object v, String type) throws Exception {
        if (v == null) {
            return null;
        }
        String t = type.toUpperCase(Locale.ROOT).trim();
        String base = t.indexOf('(') > 0 ? t.substring(0, t.indexOf('(')).trim() : t;
        if (base.endsWith("CHAR") || base.equals("TEXT") || base.equals("NTEXT") || base.equals("STRING")) {
            String s = v instanceof DateValue ? ((DateValue) v).format("yyyy-MM-dd HH:mm:ss") : toText(v);
            if (t.indexOf('(') > 0 && t.endsWith(")")) {
                String length = t.substring(t.indexOf('(') + 1, t.length() - 1).split(",")[0].trim();
                if (StringUtils.isNumeric(length) && s.length() > Integer.parseInt(length)) {
                    s = s.substring(0, Integer.parseInt(length));
                }
            }
            return s;
        }
        if (base.equals("INT") || base.equals("INTEGER") || base.equals("SMALLINT") || base.equals("TINYINT")) {
            return toNumber(v).intValue();
        }
        if (base.equals("BIGINT") || base.equals("LONG")) {
            return toNumber(v).longValue();
        }
        if (base.equals("DECIMAL") || base.equals("NUMERIC") || base.equals("MONEY")) {
            BigDecimal d = toNumber(v);
            String[] parts = t.indexOf('(') > 0 && t.endsWith(")") ? t.substring(t.indexOf('(') + 1, t.length() - 1).split(",") : new String[0];
            if (parts.length == 2 && StringUtils.isNumeric(parts[1].trim())) {
                d = d.setScale(Integer.parseInt(parts[1].trim()), RoundingMode.HALF_UP);
            }
            return d;
        }
        if (base.equals("FLOAT") || base.equals("REAL") || base.equals("DOUBLE")) {
            return toNumber(v).doubleValue();
        }
        if (base.equals("BIT") || base.equals("BOOLEAN") || base.equals("BOOL")) {
            Boolean b = truth(v);
            return b == null ? Boolean.FALSE : b;
        }
        if (base.startsWith("DATE") || base.startsWith("TIME")) {
            if (v instanceof DateValue) {
                return v;
            }
            if (v instanceof java.util.Date) {
                return new DateValue((java.util.Date) v);
            }
            return DateValue.parse(toText(v));
        }
        throw new Exception("Conversion to the type " + type + " is not supported by the query engine.");
    }

    private static Object arithmetic(BinaryOperator op, Object a, Object b) throws Exception {
        if (a == null || b == null) {
            return null;
        }
        if (op == BinaryOperator.CONCAT || (op == BinaryOperator.PLUS && (isText(a) || isText(b)))) {
            return toText(a) + toText(b);
        }
        boolean integral = isIntegral(a) && isIntegral(b);
        boolean floating = a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float;
        if (integral) {
            long x = ((Number) a).longValue();
            long y = ((Number) b).longValue();
            switch (op) {
                case PLUS:
                    return x + y;
                case MINUS:
                    return x - y;
                case MULTIPLY:
                    return x * y;
                case DIVIDE:
                    if (y == 0) {
                        throw new Exception("Divide by zero error encountered.");
                    }
                    return x / y;
                default:
                    if (y == 0) {
                        throw new Exception("Divide by zero error encountered.");
                    }
                    return x % y;
            }
        }
        if (floating) {
            double x = toNumber(a).doubleValue();
            double y = toNumber(b).doubleValue();
            switch (op) {
                case PLUS:
                    return x + y;
                case MINUS:
                    return x - y;
                case MULTIPLY:
                    return x * y;
                case DIVIDE:
                    if (y == 0) {
                        throw new Exception("Divide by zero error encountered.");
                    }
                    return x / y;
                default:
                    return x % y;
            }
        }
        BigDecimal x = toNumber(a);
        BigDecimal y = toNumber(b);
        switch (op) {
            case PLUS:
                return x.add(y);
            case MINUS:
                return x.subtract(y);
            case MULTIPLY:
                return x.multiply(y);
            case DIVIDE:
                if (y.signum() == 0) {
                    throw new Exception("Divide by zero error encountered.");
                }
                return x.divide(y, Math.max(x.scale(), 10), RoundingMode.HALF_UP).stripTrailingZeros();
            default:
                if (y.signum() == 0) {
                    throw new Exception("Divide by zero error encountered.");
                }
                return x.remainder(y);
        }
    }

    /**
     * Evaluates a condition with three values: TRUE, FALSE or null for unknown.
     */
    private Boolean condition(ValueExpression e, RowContext rc) throws Exception {
        if (e == null) {
            return Boolean.TRUE;
        }
        if (rc.aggregates != null && rc.aggregates.containsKey(e)) {
            return truth(rc.aggregates.get(e));
        }
        if (e instanceof LogicalFilter) {
            LogicalFilter f = (LogicalFilter) e;
            Boolean left = condition(f.getLeft(), rc);
            if (f.getOperator() == LogicalOperator.And) {
                if (Boolean.FALSE.equals(left)) {
                    return Boolean.FALSE;
                }
                Boolean right = condition(f.getRight(), rc);
                if (Boolean.FALSE.equals(right)) {
                    return Boolean.FALSE;
                }
                return left == null || right == null ? null : Boolean.TRUE;
            }
            if (Boolean.TRUE.equals(left)) {
                return Boolean.TRUE;
            }
            Boolean right = condition(f.getRight(), rc);
            if (Boolean.TRUE.equals(right)) {
                return Boolean.TRUE;
            }
            return left == null || right == null ? null : Boolean.FALSE;
        }
        if (e instanceof NegatedComparison) {
            return not(condition(((NegatedComparison) e).getCondition(), rc));
        }
        if (e instanceof ExistsPredicate) {
            return !subquery(((ExistsPredicate) e).getSubquery(), rc).rows.isEmpty();
        }
        if (e instanceof ComparisonCondition) {
            // a pseudo column that the rows lack (FetchXML = '<fetch ...>') is an input of the table's scan: its rows meet it
            ValueExpression left = ((ComparisonCondition) e).getLeft();
            for (String pseudo : config == null ? new String[0] : config.getStringArray(ProviderOption.PseudoColumns, new String[0])) {
                if (left instanceof ColumnReference && ((ColumnReference) left).matchesName(pseudo)
                        && rc.scope.find(((ColumnReference) left).getTable(), pseudo) < 0) {
                    return Boolean.TRUE;
                }
            }
            return comparison((ComparisonCondition) e, rc);
        }
        return truth(value(e, rc));
    }

    private Boolean comparison(ComparisonCondition c, RowContext rc) throws Exception {
        ComparisonOperator op = c.getOperator();
        Boolean result;
        switch (op) {
            case TRUE:
            case FALSE: {
                Boolean b = c.getLeft() instanceof AbstractTask ? condition(c.getLeft(), rc) : truth(value(c.getLeft(), rc));
                result = b == null ? null : (op == ComparisonOperator.TRUE ? b : !b);
                break;
            }
            case IS:
            case IS_NOT: {
                Object left = value(c.getLeft(), rc);
                Object right = value(c.getRight(), rc);
                boolean is = right == null ? left == null : (left != null && compareValues(left, right) == 0);
                return op == ComparisonOperator.IS ? is : !is;
            }
            case IN:
            case NOT_IN: {
                Object left = value(c.getLeft(), rc);
                List<Object> set = setValues(c.getRight(), rc);
                Boolean in = Boolean.FALSE;
                if (left == null) {
                    in = set.isEmpty() ? Boolean.FALSE : null;
                } else {
                    for (Object v : set) {
                        if (v == null) {
                            in = null;
                        } else if (compareValues(left, v) == 0) {
                            in = Boolean.TRUE;
                            break;
                        }
                    }
                }
                return op == ComparisonOperator.IN ? (c.isNegated() ? not(in) : in) : not(in);
            }
            case BETWEEN: {
                Object left = value(c.getLeft(), rc);
                Object[] range = c.getRight() instanceof CompositeNode ? (Object[]) value(c.getRight(), rc) : null;
                if (range == null || range.length != 2) {
                    throw new Exception("BETWEEN needs a low and a high value.");
                }
                if (left == null || range[0] == null || range[1] == null) {
                    result = null;
                } else {
                    result = compareValues(left, range[0]) >= 0 && compareValues(left, range[1]) <= 0;
                }
                break;
            }
            case LIKE: {
                Object left = value(c.getLeft(), rc);
                Object pattern = value(c.getRight(), rc);
                Object escape = c.getEscape() == null ? null : value(c.getEscape(), rc);
                result = left == null || pattern == null ? null : like(toText(left), toText(pattern), escape == null ? null : toText(escape));
                break;
            }
            case CONTAINS: {
                Object left = value(c.getLeft(), rc);
                Object right = value(c.getRight(), rc);
                result = left == null || right == null ? null
                        : (caseSensitive ? toText(left).contains(toText(right)) : toText(left).toLowerCase().contains(toText(right).toLowerCase()));
                break;
            }
            case EQUAL:
            case NOT_EQUAL:
            case BIGGER:
            case BIGGER_EQUAL:
            case SMALLER:
            case SMALLER_EQUAL: {
                Object left = value(c.getLeft(), rc);
                Object right = value(c.getRight(), rc);
                if (left == null || right == null) {
                    result = null;
                    break;
                }
                int cmp = compareValues(left, right);
                switch (op) {
                    case EQUAL:
                        result = cmp == 0;
                        break;
                    case NOT_EQUAL:
                        result = cmp != 0;
                        break;
                    case BIGGER:
                        result = cmp > 0;
                        break;
                    case BIGGER_EQUAL:
                        result = cmp >= 0;
                        break;
                    case SMALLER:
                        result = cmp < 0;
                        break;
                    default:
                        result = cmp <= 0;
                        break;
                }
                break;
            }
            default:
                throw new Exception("The operator " + c.getOperatorText() + " cannot be evaluated by the query engine.");
        }
        return c.isNegated() ? not(result) : result;
    }

    private List<Object> setValues(ValueExpression e, RowContext rc) throws Exception {
        List<Object> list = new ArrayList<Object>();
        if (e instanceof MetadataRequest) {
            for (Object[] row : subquery(((MetadataRequest) e).getQuery(), rc).rows) {
                list.add(row.length == 0 ? null : row[0]);
            }
            return list;
        }
        Object v = value(e, rc);
        if (v instanceof Object[]) {
            for (Object o : (Object[]) v) {
                list.add(o);
            }
        } else {
            list.add(v);
        }
        return list;
    }

    private boolean like(String text, String pattern, String escape) {
        char esc = escape == null || escape.isEmpty() ? 0 : escape.charAt(0);
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (esc != 0 && ch == esc && i + 1 < pattern.length()) {
                literal.append(pattern.charAt(++i));
                continue;
            }
            if (ch == '%' || ch == '_') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(ch == '%' ? ".*" : ".");
            } else {
                literal.append(ch);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        int flags = Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }

    private static Boolean not(Boolean b) {
        return b == null ? null : !b;
    }

    private static boolean isTrue(Boolean b) {
        return Boolean.TRUE.equals(b);
    }

    private static Boolean truth(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = toText(v).trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    // ---- values ----

    private static boolean isIntegral(Object v) {
        return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
    }

    private static boolean isText(Object v) {
        return v instanceof String && parseNumber((String) v, false) == null;
    }

    private static Number parseNumber(String text, boolean keepText) {
        String s = text.trim();
        try {
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                BigDecimal d = new BigDecimal(s);
                return d.unscaledValue().bitLength() < 64 && d.scale() <= 0 ? (Number) Long.valueOf(d.longValue()) : d;
            }
            return new BigDecimal(s);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static BigDecimal toNumber(Object v) throws Exception {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (isIntegral(v)) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        Number n = parseNumber(toText(v), false);
        if (n == null) {
            throw new Exception("Conversion failed when converting the value '" + v + "' to a number.");
        }
        return n instanceof BigDecimal ? (BigDecimal) n : BigDecimal.valueOf(n.longValue());
    }

    private static String toText(Object v) {
        if (v instanceof byte[]) {
            return StringUtils.toHex((byte[]) v);
        }
        return String.valueOf(v);
    }

    private static Long timeOf(Object v) {
        if (v instanceof DateValue) {
            return ((DateValue) v).getTime();
        }
        if (v instanceof java.util.Date) {
            return ((java.util.Date) v).getTime();
        }
        if (v instanceof String) {
            try {
                return DateValue.parse((String) v).getTime();
            } catch (RuntimeException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Compares two values that are not null: numbers by value (also a number with numeric text),
     * dates by time (also a date with date text), booleans as booleans and anything else as text,
     * ignoring case unless the connection asks for case sensitive comparisons.
     */
    private int compareValues(Object a, Object b) throws Exception {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return toNumber(a).compareTo(toNumber(b));
        }
        if ((a instanceof Number && b instanceof String) || (a instanceof String && b instanceof Number)) {
            Number n = parseNumber(toText(a instanceof String ? a : b), false);
            if (n != null) {
                return a instanceof String ? toNumber(n).compareTo(toNumber(b)) : toNumber(a).compareTo(toNumber(n));
            }
        }
        boolean dates = a instanceof DateValue || a instanceof java.util.Date || b instanceof DateValue || b instanceof java.util.Date;
        if (dates) {
            Long x = timeOf(a);
            Long y = timeOf(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = truth(a);
            Boolean y = truth(b);
            return Boolean.compare(x != null && x, y != null && y);
        }
        String x = toText(a);
        String y = toText(b);
        return caseSensitive ? x.compareTo(y) : x.compareToIgnoreCase(y);
    }

    /**
     * A text that is the same for values that compare equal; fold also maps numeric text to its
     * number (used to hash the keys of a join).
     */
    private String keyOf(Object v, boolean fold) {
        if (v == null) {
            return "\u0000";
        }
        if (fold && v instanceof String) {
            Number n = parseNumber((String) v, false);
            if (n != null) {
                v = n;
            }
        }
        if (v instanceof Number) {
            if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    return "n:" + d;
                }
            }
            try {
                return "n:" + toNumber(v).stripTrailingZeros().toPlainString();
            } catch (Exception ex) {
                return "n:" + v;
            }
        }
        if (v instanceof Boolean) {
            return "b:" + v;
        }
        Long time = v instanceof DateValue || v instanceof java.util.Date ? timeOf(v) : null;
        if (time != null) {
            return "d:" + time;
        }
        String s = toText(v);
        return "s:" + (caseSensitive ? s : s.toLowerCase());
    }

    private List<String> rowKey(Object[] row, boolean fold) {
        List<String> key = new ArrayList<String>(row.length);
        for (Object v : row) {
            key.add(keyOf(v, fold));
        }
        return key;
    }

    private static int sqlTypeOf(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return Types.INTEGER;
        }
        if (v instanceof Long) {
            return Types.BIGINT;
        }
        if (v instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        if (v instanceof Double) {
            return Types.DOUBLE;
        }
        if (v instanceof Float) {
            return Types.REAL;
        }
        if (v instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (v instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (v instanceof java.sql.Time) {
            return Types.TIME;
        }
        if (v instanceof DateValue || v instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        if (v instanceof byte[]) {
            return Types.VARBINARY;
        }
        return Types.VARCHAR;
    }

    private static int sizeOf(int type) {
        switch (type) {
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.DECIMAL:
                return 38;
            case Types.DOUBLE:
            case Types.REAL:
                return 15;
            case Types.BOOLEAN:
                return 1;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 23;
            default:
                return 2000;
        }
    }

    /**
     * The operands of a node of the SQL model (not the inside of sub-queries).
     */
    private static List<ValueExpression> children(ValueExpression e) {
        List<ValueExpression> list = new ArrayList<ValueExpression>();
        if (e instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) e;
            list.add(c.getLeft());
            list.add(c.getRight());
            list.add(c.getEscape());
        } else if (e instanceof LogicalFilter) {
            list.add(((LogicalFilter) e).getLeft());
            list.add(((LogicalFilter) e).getRight());
        } else if (e instanceof NegatedComparison) {
            list.add(((NegatedComparison) e).getCondition());
        } else if (e instanceof BinaryExpression) {
            list.add(((BinaryExpression) e).getLeft());
            list.add(((BinaryExpression) e).getRight());
        } else if (e instanceof FunctionExpression) {
            list.addAll(((FunctionExpression) e).getArguments());
        } else if (e instanceof ExpressionWrapper) {
            list.add(((ExpressionWrapper) e).getSource());
        } else if (e instanceof CompositeNode) {
            for (ValueExpression child : ((CompositeNode) e).getChildren()) {
                list.add(child);
            }
        } else if (e instanceof ColumnExpression) {
            list.add(((ColumnExpression) e).getValueExpression());
        }
        list.removeIf(x -> x == null);
        return list;
    }

    private static boolean matchesName(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    // ---- columns and rows ----

    /**
     * A column of the rows being evaluated: its table and the alias that qualifies it, its name and
     * its metadata.
     */
    static final class Column {
        final String table;
        final String alias;
        final String name;
        final ColumnMetadata meta;

        Column(String table, String alias, String name, ColumnMetadata meta) {
            this.table = table;
            this.alias = alias;
            this.name = name;
            this.meta = meta;
        }

        /**
         * True when the table reference (as written before a column name) names this column's
         * table: its alias, or its name when it has no other alias.
         */
        boolean matches(TableName ref) {
            String qualifier = ref.getName() == null ? ref.getAlias() : ref.getName();
            if (qualifier == null) {
                return false;
            }
            if (matchesName(qualifier, alias)) {
                return true;
            }
            return (alias == null || matchesName(alias, table)) && matchesName(qualifier, table);
        }
    }

    /**
     * The columns of the rows being evaluated, in row order.
     */
    static final class Scope {
        final List<Column> columns = new ArrayList<Column>();

        Scope concat(Scope other) {
            Scope s = new Scope();
            s.columns.addAll(columns);
            s.columns.addAll(other.columns);
            return s;
        }

        int indexOf(String name) {
            for (int i = 0; i < columns.size(); i++) {
                if (matchesName(columns.get(i).name, name)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The position of the column, -1 when there is none; fails when an unqualified name is a
         * column of two tables.
         */
        int find(TableName table, String name) throws Exception {
            int found = -1;
            for (int i = 0; i < columns.size(); i++) {
                Column c = columns.get(i);
                if (!matchesName(c.name, name) || (table != null && !c.matches(table))) {
                    continue;
                }
                if (found < 0) {
                    found = i;
                } else if (table == null && !sameSource(columns.get(found), c)) {
                    throw new Exception("Ambiguous column name '" + name + "'.");
                }
            }
            return found;
        }

        private static boolean sameSource(Column a, Column b) {
            return StringUtils.equalsIgnoreCase(a.alias, b.alias) && StringUtils.equalsIgnoreCase(a.table, b.table);
        }
    }

    private static final class Source {
        final Scope scope;
        final List<Object[]> rows = new ArrayList<Object[]>();

        Source(Scope scope) {
            this.scope = scope;
        }
    }

    /**
     * The columns and rows of a query's result.
     */
    public static final class Rows {
        private final ColumnMetadata[] columns;
        private final List<Object[]> rows;

        public Rows(ColumnMetadata[] columns, List<Object[]> rows) {
            this.columns = columns;
            this.rows = rows;
        }

        public ColumnMetadata[] getColumns() {
            return columns;
        }

        public List<Object[]> getRows() {
            return rows;
        }
    }
}
