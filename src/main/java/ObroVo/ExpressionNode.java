/*
 * A query node that is also a parent and row expression, and reports whether it is materialized or
 * correlated.
 */
package ObroVo;

public interface ExpressionNode extends QueryNode, ParentNode, RowExpression {
    boolean isMaterialized();

    boolean isCorrelated();
}
