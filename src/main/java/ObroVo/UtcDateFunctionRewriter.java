package ObroVo;

/**
 * Rewrites the parameterless UTC_DATE function as FORMAT(SYSUTCDATETIME(), 'yyyy-MM-dd'). <br/>
 */
final class UtcDateFunctionRewriter implements FunctionTranslator
{

	private static final ParameterInfo dateFormat = new ParameterInfo(DataType.STRING, "yyyy-MM-dd");
	private static final FunctionExpression sysUtcDateTime = new FunctionExpression("SYSUTCDATETIME", new ExpressionList<ValueExpression>());

	/**
	 * Constructs the UtcDateFunctionRewriter object.
	 */
    UtcDateFunctionRewriter()
    {
    }

	/**
	 * Perform this function to rewrite the expression.
	 * 
	 * @param e
	 *			: the ColumnExpression to be rewritten.
	 * @return translated ColumnExpression.
	 */
	@Override
	public ValueExpression translate(ColumnExpression e) throws Exception
	{
		if(!StringUtils.isEqual("UTC_DATE", e.getName()))
			return e;
		FunctionExpression function = (FunctionExpression) e;
		ExpressionList list = new ExpressionList();
		list.add(sysUtcDateTime);
		list.add(dateFormat);
		if(e.hasAlias())
			return new FunctionExpression("FORMAT", function.getAlias(), list);
		else
			return new FunctionExpression("FORMAT", list);
    }

	/**
	 * Returns true if the provided column expression can be rewritten.
	 * 
	 * @param e
	 *			: the ColumnExpression to be examined.
	 * @return true if the translator can rewrite the column expression; false otherwise.
	 */
	@Override
	public boolean matches(ColumnExpression e)
	{
		if(!(e instanceof FunctionExpression))
			return false;
		FunctionExpression funcExp = (FunctionExpression) e;
		return StringUtils.isEqual("UTC_DATE", funcExp.getName()) && 0 == funcExp.getArguments().size();
    }
}
