package ObroVo;

/**
 * A node of an evaluated expression.
 */
public interface Expression {
    /**
     * True when the node gives the same value for the same input every time.
     */
    boolean isDeterministic();

    /**
     * The value of the node for the current row of the result.
     */
    Object evaluate(ExpressionContext context, ColumnAlterSpec row) throws Exception;
}
