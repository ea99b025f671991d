package ObroVo;

public interface ExpressionNode extends QueryNode, ParentNode {
    boolean isMaterialized();

    boolean isCorrelated();
}
