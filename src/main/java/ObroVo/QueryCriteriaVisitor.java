package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Evaluates which parts of a SELECT a source runs itself: createReader walks the WHERE condition
 * (AND parts one by one), the HAVING condition, the GROUP BY items, the ORDER BY items and the
 * joins and asks the accept methods; a part that is not accepted goes into the criteria container
 * and is left to the driver. The result is Complete when everything was accepted and Partial
 * otherwise; a statement that is no SELECT is not run by the source (None).
 */
public abstract class QueryCriteriaVisitor {
    /**
     * The container the parts that the source does not run go into.
     */
    protected abstract CriteriaContainer getCriteria(QueryExpressionNode node);

    /**
     * Accepts a condition of the WHERE clause: an AND accepts both of its sides; any other
     * condition is left to the driver.
     */
    protected boolean acceptWhere(ValueExpression e) {
        if (e instanceof LogicalFilter && ((LogicalFilter) e).getOperator() == LogicalOperator.And) {
            boolean left = acceptWhere(((LogicalFilter) e).getLeft());
            boolean right = acceptWhere(((LogicalFilter) e).getRight());
            return left && right;
        }
        return false;
    }

    /**
     * Accepts an item of the GROUP BY clause.
     */
    protected boolean acceptHaving(ValueExpression condition) {
        return true;
    }

    /**
     * Accepts the HAVING condition (null when there is none).
     */
    protected boolean acceptTask(AbstractTask task) {
        return true;
    }

    protected boolean acceptOrderItem(OrderItem item) {
        return true;
    }

    protected boolean acceptJoin(JoinDefinition join) {
        return true;
    }

    /**
     * The evaluation of a SELECT request.
     */
    public QueryResult createReader(ProtocolRequest request) {
        QueryExpressionNode node = request == null || request.getConnection() == null ? null : request.getConnection().getSelect();
        if (node == null) {
            return new Evaluation(CompletenessLevel.None, new Hashtable<QueryClauseType, List<Object>>());
        }
        List<Object> items = getCriteria(node).getItems();
        Hashtable<QueryClauseType, List<Object>> clauses = new Hashtable<QueryClauseType, List<Object>>();
        int start = items.size();
        if (node.getWhere() != null) {
            acceptWhere(node.getWhere());
        }
        start = record(items, start, QueryClauseType.Where, clauses);
        acceptTask(node.getHaving());
        start = record(items, start, QueryClauseType.Having, clauses);
        for (ValueExpression item : node.getGroupBy()) {
            acceptHaving(item);
        }
        start = record(items, start, QueryClauseType.Grouping, clauses);
        for (OrderItem item : node.getOrderBy()) {
            acceptOrderItem(item);
        }
        start = record(items, start, QueryClauseType.OrderBy, clauses);
        for (JoinDefinition join : node.getJoins()) {
            acceptJoin(join);
        }
        record(items, start, QueryClauseType.Join, clauses);
        return new Evaluation(clauses.isEmpty() ? CompletenessLevel.Complete : CompletenessLevel.Partial, clauses);
    }

    /**
     * The evaluation of a statement that changes data, which the source does not run.
     */
    public QueryResult createWriter(ProtocolRequest request) {
        return new Evaluation(CompletenessLevel.None, new Hashtable<QueryClauseType, List<Object>>());
    }

    private static int record(List<Object> items, int start, QueryClauseType type, Hashtable<QueryClauseType, List<Object>> clauses) {
        if (items.size() > start) {
            clauses.put(type, new ArrayList<Object>(items.subList(start, items.size())));
        }
        return items.size();
    }

    private static final class Evaluation implements QueryResult {
        private final CompletenessLevel state;
        private final Hashtable<QueryClauseType, List<Object>> clauses;

        Evaluation(CompletenessLevel state, Hashtable<QueryClauseType, List<Object>> clauses) {
            this.state = state;
            this.clauses = clauses;
        }

        @Override
        public CompletenessLevel getState() {
            return state;
        }

        @Override
        public List<Object> getColumns() {
            List<Object> all = new ArrayList<Object>();
            for (List<Object> elements : clauses.values()) {
                all.addAll(elements);
            }
            return all;
        }

        @Override
        public Hashtable<Object, Object> getAttributes() {
            return new Hashtable<Object, Object>();
        }

        @Override
        public Hashtable<QueryClauseType, List<Object>> getClauses() {
            return clauses;
        }
    }
}
