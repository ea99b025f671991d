/*
 * Immutable holder for a header and two operands; getLeftOrRight returns the left operand and
 * getRight the right one.
 */
package ObroVo;

public final class ParsedTriple {
    private final NodeHeader header;
    private final NodeOperand left;
    private final NodeOperand right;

    public ParsedTriple(NodeHeader header, NodeOperand left, NodeOperand right) {
        this.header = header;
        this.left = left;
        this.right = right;
    }

    public NodeOperand getRight() {
        return this.right;
    }

    public NodeOperand getLeftOrRight() {
        return this.left;
    }

    public NodeHeader getHeader() {
        return this.header;
    }
}
