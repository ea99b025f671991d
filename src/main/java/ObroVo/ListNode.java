package ObroVo;

/**
 * A node that stands for a list of nodes (the values of an IN list); a unique list keeps each
 * node once. It is multi-valued when it has more than one element.
 */
public class ListNode extends AbstractNode {
    private final boolean unique;

    public ListNode(String name, QueryNode parent, boolean unique) {
        super(name, parent instanceof ExpressionNode ? (ExpressionNode) parent : null);
        this.unique = unique;
    }

    @Override
    public void addChild(ExpressionNode child) {
        if (unique && getChildren().contains(child)) {
            return;
        }
        super.addChild(child);
    }

    @Override
    public boolean isMultiValued() {
        return size() > 1;
    }
}
