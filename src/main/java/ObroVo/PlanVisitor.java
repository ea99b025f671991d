package ObroVo;

/**
 * Visits the nodes of a query plan.
 */
public interface PlanVisitor {
    void visit(QueryNode node) throws Exception;
}
