/*
 * Handles a statement it does not execute by consuming every remaining token, so parsing ends at
 * the end of input. accept does nothing, and clone copies only the base JoinQueryExpression state.
 */
package ObroVo;

final class SkipStatement extends JoinQueryExpression
{
    public SkipStatement(ExpressionTokenizer in, ValueResolver dialect) throws Exception
    {
        super(dialect);

        while (in.isAtEnd() == false )
        {
            in.nextToken();
        }
    }

    private SkipStatement()
    {
        super(null);
    }

    @Override
    public void accept(StatementVisitor2 v) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        SkipStatement cpy = new SkipStatement();
        cpy.copyFrom(this);

        return cpy;
    }

    @Override
    protected void copyFrom(JoinQueryExpression toClone)
    {
        super.copyFrom(toClone);
    }
}
