package ObroVo;

/**
 * A node of a query plan.
 */
public interface QueryNode {
    /**
     * The node this one belongs to, or null for the root.
     */
    QueryNode getParent();

    /**
     * True when the node is bound to the root of the plan (its value is fixed for the whole query).
     */
    boolean isRootBound();

    /**
     * The expression whose rows the node is evaluated over, or null.
     */
    Expression getScope();

    /**
     * True when the node stands for more than one value (a list of values).
     */
    boolean isMultiValued();

    /**
     * The evaluator that compares values for the node; multi-valued nodes compare a value with
     * every value of the list.
     */
    ConditionEvaluator createEvaluator(boolean caseSensitive);

    /**
     * Resolves the node's names in the context; returns the node that stands for it afterwards.
     */
    QueryNode resolve(ResolveContext context) throws Exception;

    /**
     * Hands the node to the visitor.
     */
    void accept(PlanVisitor visitor) throws Exception;
}
