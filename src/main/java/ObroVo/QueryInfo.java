package ObroVo;

/**
 * The plan of a query and the options it runs with.
 */
public class QueryInfo {
    private final QueryPlan plan;
    private final QueryOptions options;

    public QueryInfo(QueryPlan plan, QueryOptions options) {
        this.plan = plan;
        this.options = options == null ? QueryOptions.DEFAULT : options;
    }

    public QueryPlan getPlan() {
        return plan;
    }

    public QueryOptions getOptions() {
        return options;
    }
}
