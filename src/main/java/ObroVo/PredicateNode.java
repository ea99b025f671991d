package ObroVo;

/**
 * A node that is a condition.
 */
public class PredicateNode extends AbstractNode {
    public PredicateNode(String name, ExpressionNode parent) {
        super(name, parent);
    }

    @Override
    public boolean isCondition() {
        return true;
    }
}
