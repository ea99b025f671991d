package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A call of a SQL function with any number of arguments in an evaluated expression: evaluate
 * computes the arguments for the current row and invokes the function that the call names, as the
 * connection of the expression context knows it; a NULL argument gives NULL. resolveLeast tells
 * the type of the result: the function's, or the first argument's where the function takes the
 * type of its arguments.
 */
abstract class MultiArgFunction extends AbstractQueryHandler
{
  private final FunctionExpression call;
  private final String functionName;
  private final List<AbstractQueryHandler> arguments;
  private FunctionDescriptor function;

  protected MultiArgFunction(FunctionExpression call, String functionName, List<AbstractQueryHandler> arguments)
  {
    this.call = call;
    this.functionName = functionName;
    this.arguments = arguments == null ? new ArrayList<AbstractQueryHandler>() : arguments;
  }

  public String getFunctionName()
  {
    return functionName;
  }

  public int getArgumentCount()
  {
    return arguments.size();
  }

  public AbstractQueryHandler getArgument(int index)
  {
    return arguments.get(index);
  }

  private FunctionDescriptor resolveFunction(ExpressionContext context) throws Exception
  {
    if (function == null)
    {
      function = new FunctionEvaluator(call).bind(context);
    }
    return function;
  }

  public Object evaluate(ExpressionContext context, ColumnAlterSpec row) throws Exception
  {
    Object[] values = new Object[arguments.size()];
    for (int i = 0; i < values.length; i++)
    {
      values[i] = arguments.get(i).buildResponse(context, row);
      if (values[i] == null)
      {
        return null;
      }
    }
    return resolveFunction(context).invoke(new FunctionEvaluator.Session(context), values);
  }

  public ResultType resolveLeast(ExpressionContext context) throws Exception
  {
    int type = resolveFunction(context).getResultType();
    if (type == -99 && !arguments.isEmpty())
    {
      return arguments.get(0).lookupAnswer(context);
    }
    int[] sizes = ColumnTypeMapper.resolve(context.getConfig(), type, null, null, null, false);
    return new ResultType(type, sizes[0]);
  }

  @Override
  public Object buildResponse(ExpressionContext context, ColumnAlterSpec row) throws Exception
  {
    return evaluate(context, row);
  }

  @Override
  public ResultType lookupAnswer(ExpressionContext context) throws Exception
  {
    return resolveLeast(context);
  }

  @Override
  public boolean isEnabled() throws Exception
  {
    for (AbstractQueryHandler argument : arguments)
    {
      if (!argument.isEnabled())
      {
        return false;
      }
    }
    return true;
  }
}
