package ObroVo;

/**
 * A query node that yields a value under a condition; the expression and the condition are its
 * parts that read columns.
 */
public interface ConditionalStatement {
	ValueExpression getExpression();

	AbstractTask getCondition();
}
