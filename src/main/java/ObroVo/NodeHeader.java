package ObroVo;

/**
 * The header of a parsed triple: what the node is, before its two operands.
 */
public final class NodeHeader {
}
