package ObroVo;

/**
 * An evaluation node that is a condition, which may belong to the ON condition of a join.
 */
public interface ConditionExpression {
    /**
     * The join whose condition the node is part of, or null.
     */
    JoinDefinition getJoinDefinition();
}
