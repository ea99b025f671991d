package ObroVo;

/**
 * An operand of a parsed triple.
 */
public final class NodeOperand {
}
