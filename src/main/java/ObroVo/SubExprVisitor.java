/*
 * Normalization rule of kind WrapSubExpr. For join queries accepted by canApply, it runs
 * ColumnsRequestRewriter on them wrapped in a QueryExpression. A rewrite failure is added to the
 * shared errors list instead of being thrown.
 */
package ObroVo;

import java.util.List;

final class SubExprVisitor extends NormalizationRule
{
	public SubExprVisitor(SchemaSource rd, List<Exception> ex)
	{
		super(RuleKind.WrapSubExpr, rd, ex);
	}

	@Override
	protected void apply(JoinQueryExpression jqx)
	{
		try
		{
			new ColumnsRequestRewriter().rewrite(new QueryExpression(jqx));
		} catch (Exception e)
		{
			errors.add(e);
		}
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression jqx)
	{
		return canApply(jqx);
	}
}
