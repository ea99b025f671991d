package ObroVo;

import java.util.ArrayList;

/**
 * Builds the SQL text of a query from its parts: build collects the table references of the query
 * (its branches), lets the visitors run over it, finds its root table, makes its source list and
 * then has a subclass build it (a union builds one SELECT per branch, joined by UNION ALL); ORDER BY
 * and the limits follow. Subclasses decide each step for their kind of query.
 */
public abstract class QueryBuilderBase {
    /**
     * Where the building of a query starts: the column (by position and name) read from the root
     * table.
     */
    public static class Seed {
        private final int index;
        private final String column;
        private final TableName table;

        public Seed(int index, String column, TableName table) {
            this.index = index;
            this.column = column;
            this.table = table;
        }

        public int getIndex() {
            return index;
        }

        public String getColumn() {
            return column;
        }

        public TableName getTable() {
            return table;
        }
    }

    private final QueryContext context;
    private final ParseContext parseContext;
    private final JoinQueryExpression query;
    private final Visitors<QueryContext> visitors;
    private final SqlWriter writer = new SqlWriter();

    protected QueryBuilderBase(QueryContext context, ParseContext parseContext, JoinQueryExpression query, Visitors<QueryContext> visitors) {
        this.context = context;
        this.parseContext = parseContext;
        this.query = query;
        this.visitors = visitors;
    }

    protected JoinQueryExpression getQuery() {
        return query;
    }

    protected QueryContext getContext() {
        return context;
    }

    protected abstract void buildUnion(ExpressionList<ColumnExpression> sources, ArrayList<TableName> branches) throws Exception;

    protected abstract ExpressionList<ValueExpression> collectTargets(JoinQueryExpression query) throws Exception;

    /**
     * The ORDER BY items of the query.
     */
    protected abstract ExpressionList<OrderItem> getExpressions(JoinQueryExpression query) throws Exception;

    protected abstract void checkBranches(JoinQueryExpression query, ArrayList<TableName> branches) throws Exception;

    protected abstract ExpressionList<ColumnExpression> createSourceList(JoinQueryExpression query) throws Exception;

    protected abstract TableName resolveRoot(JoinQueryExpression query, TableName root);

    protected abstract void prepare(ArrayList<TableName> branches);

    protected abstract void writeLimit(JoinQueryExpression query, SqlWriter writer) throws Exception;

    /**
     * The root table of the query: its first table reference.
     */
    protected TableName findRoot(JoinQueryExpression query) {
        return query.getTable();
    }

    /**
     * The SQL text of the query.
     */
    public String build() throws Exception {
        ArrayList<TableName> branches = new ArrayList<TableName>();
        collectBranches(query, branches);
        prepare(branches);
        if (visitors != null) {
            visitors.visit(query);
        }
        TableName root = resolveRoot(query, findRoot(query));
        if (root != null && !branches.contains(root)) {
            branches.add(0, root);
        }
        checkBranches(query, branches);
        buildUnion(createSourceList(query), branches);
        ExpressionList<OrderItem> order = getExpressions(query);
        if (order != null && !order.isEmpty()) {
            StringBuilder sb = new StringBuilder(" ORDER BY ");
            for (int i = 0; i < order.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(parseContext.format(order.get(i).getExpression()));
                sb.append(order.get(i).getSortOrder() == SortOrder.Desc ? " DESC" : " ASC");
            }
            writer.write(sb.toString());
        }
        writeLimit(query, writer);
        return writer.toString();
    }

    private static void collectBranches(JoinQueryExpression query, ArrayList<TableName> branches) {
        if (query instanceof CompositeQuery) {
            for (QueryExpressionNode part : ((CompositeQuery) query).getParts()) {
                collectBranches(part, branches);
            }
            return;
        }
        for (TableName t = query.getTable(); t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
            branches.add(t);
        }
    }

    /**
     * The SELECTs that read the seed's column from each branch.
     */
    protected ArrayList<SelectPlan> planSeeds(Seed seed, ExpressionList targets, Object filter, boolean distinct, ArrayList<TableName> branches) {
        ArrayList<SelectPlan> plans = new ArrayList<SelectPlan>();
        for (int i = 0; i < branches.size(); i++) {
            plans.add(new SelectPlan(seed.getIndex() + i, seed.getColumn(), branches.get(i)));
        }
        return plans;
    }

    /**
     * Writes the SELECT of the plan, joined to the SELECTs written before by UNION ALL.
     */
    protected void buildPlan(SelectPlan plan, ArrayList<TableName> branches) throws Exception {
        if (!writer.isEmpty()) {
            writer.write(" UNION ALL ");
        }
        writer.write(plan.toSql(parseContext));
    }
}
