package ObroVo;

import java.util.List;

/**
 * A node that has child nodes.
 */
public interface ParentNode {
    List<ExpressionNode> getChildren();

    /**
     * Puts the new child where the old one was.
     */
    void replaceChild(ExpressionNode oldChild, ExpressionNode newChild);
}
