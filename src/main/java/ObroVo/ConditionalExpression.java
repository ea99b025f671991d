/*
 * Expression node that evaluates its consequent only when its condition counts as true, and
 * otherwise returns the shared NO_VALUE marker. Its result type and enabled state come from its
 * two children.
 */
package ObroVo;

final class ConditionalExpression
    extends AbstractQueryHandler
{
    public static final Object NO_VALUE = new Object();
    private final AbstractQueryHandler condition;
    private final AbstractQueryHandler consequent;

    public ConditionalExpression(
        AbstractQueryHandler cond,
        AbstractQueryHandler conseq)
    {
        this.condition = cond;
        this.consequent = conseq;
    }

    public AbstractQueryHandler getCondition()
    {
        return condition;
    }

    public AbstractQueryHandler getConsequent()
    {
        return consequent;
    }

    @Override
    public Object buildResponse(
        ExpressionContext exprContext,
        ColumnAlterSpec rec)
        throws Exception
    {
        Object result = condition.buildResponse(exprContext, rec);
        // A Boolean true is accepted at once; any other result, such as a string or number, goes
        // to the formatter's isTrue with false as the fallback.
        if( (result instanceof Boolean)  &&  ((Boolean)result)==true)
        {
            return consequent.buildResponse(exprContext, rec);
        }
        if(exprContext.getFormatter().isTrue(result, false))
        {
            return consequent.buildResponse(exprContext, rec);
        }
        // NO_VALUE is one shared object, so callers can test for it by identity.
        return NO_VALUE;
    }

    @Override
    public ResultType lookupAnswer(
        ExpressionContext exprContext) throws Exception
    {
        return consequent.lookupAnswer(exprContext);
    }

    @Override
    public boolean isEnabled() throws Exception
    {
        if (condition == null || consequent == null)
        {
            return false;
        }

        if (condition.isEnabled() && consequent.isEnabled())
        {
            return true;
        }

        return false;
    }
}
