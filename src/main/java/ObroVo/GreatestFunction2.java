package ObroVo;

import java.util.List;

final class GreatestFunction2 extends MultiArgFunction
{
  private ResultType maxResult;

  public GreatestFunction2(FunctionExpression fe, List<AbstractQueryHandler> args)
  {
    super(fe, "GREATEST", args);
  }

  @Override
  public Object evaluate(ExpressionContext c, ColumnAlterSpec row)
      throws Exception
  {
    Object result = super.evaluate(c, row);

    if (result == null)
    {
      return null;
    }

    ResultType vd = resolveLeast(c);

    // We know null values will have returned already, so no need to
    // check here. All we need to do is convert the value.
    return c.getFormatter().convert(result, vd.type, vd.size, null);
  }

  @Override
  public ResultType resolveLeast(ExpressionContext c) throws Exception
  {
    if (maxResult == null)
    {
      int count = getArgumentCount();

      for (int i = 0; i < count; i++)
      {
        ResultType t = getArgument(i).lookupAnswer(c);

        if (maxResult == null || TypeRules.isWider(maxResult.type, t.type))
        {
          maxResult = t;
        }
      }

      // No argument supplied a type.
      if (maxResult == null)
      {
        throw Messages.create("Formula", 
            "Invalid LEAST expression.");
      }
    }

    return maxResult;
  }
}
