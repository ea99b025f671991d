package ObroVo;

/**
 * Base of every node of the SQL expression model: literals and parameters, column items,
 * function calls and conditions. A node may carry a bound value (getParameter), is visited
 * through accept and is copied with clone; toString renders it as SQL text.
 */
public abstract class ValueExpression implements SecurityMarker, Cloneable {

    private ValueExpression owner;

    /**
     * Hands this node to the visitor. Plain values hold no table, column or condition
     * reference, so there is nothing to visit; columns and conditions override this.
     */
    public void accept(StatementVisitor2 visitor) throws Exception {
    }

    /**
     * Records the expression that this node is part of; composite nodes attach their operands.
     */
    protected void attach(ValueExpression statement) {
        this.owner = statement;
    }

    /**
     * The expression that this node was attached to, or null for a top level node.
     */
    protected ValueExpression getOwner() {
        return this.owner;
    }

    /**
     * True when the node is built from operand nodes.
     */
    public boolean isComposite() {
        return false;
    }

    /**
     * True when the node carries a value (see getParameter).
     */
    public boolean hasParameter() {
        return false;
    }

    /**
     * The value bound to this node; the empty (NULL) value when it has none.
     */
    public BoundParameter getParameter() {
        return BoundParameter.empty();
    }

    /**
     * True when the value of the node is known without reading any row or parameter.
     */
    public boolean isConstant() {
        return false;
    }

    /**
     * Copies the state kept by this base class from another node; clone implementations
     * call it on the new node.
     */
    protected void copyFrom(ValueExpression other) {
        if (other != null) {
            this.owner = other.owner;
        }
    }

    @Override
    public abstract Object clone();
}
