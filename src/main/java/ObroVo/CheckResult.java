/*
 * Statement result of type CHECK that carries a value expression, returned by getPayload.
 */
package ObroVo;

public class CheckResult extends StatementResult
{
	private ValueExpression expression;

	public CheckResult(ValueExpression expression)
	{
		super(StatementResultType.CHECK, null);
		this.expression = expression;
	}

	public ValueExpression getPayload()
	{
		return this.expression;
	}
}
