package ObroVo;

/**
 * Decides which nodes of an expression tree are replaced and with what; see
 * JoinBuilder.replaceAliases. The parent is the expression the node is an operand of, null for the
 * root.
 */
public interface NodeReplacer {
	boolean accepts(ValueExpression node, ValueExpression parent);

	ValueExpression replace(ValueExpression node, ValueExpression parent);
}
