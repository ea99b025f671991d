package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A call of a SQL function in an evaluated expression: evaluate computes the arguments for the
 * current row into argumentValues and invokes the function that the call names, as the
 * connection of the expression context knows it (see FunctionEvaluator).
 */
class CallExpression implements Expression
{
  private final FunctionExpression call;
  private final String functionName;
  private final List<Expression> arguments;
  private FunctionDescriptor function;

  /**
   * The argument values of the current invocation, one for each argument.
   */
  protected Object[] argumentValues;

  public CallExpression(FunctionExpression call, String functionName, List<Expression> arguments)
  {
    this.call = call;
    this.functionName = functionName;
    this.arguments = arguments == null ? new ArrayList<Expression>() : arguments;
    this.argumentValues = new Object[this.arguments.size()];
  }

  public String getFunctionName()
  {
    return functionName;
  }

  public int getArgumentCount()
  {
    return arguments.size();
  }

  public Expression getArgument(int index)
  {
    return arguments.get(index);
  }

  /**
   * The function the call names; it is looked up once.
   */
  protected FunctionDescriptor resolveFunction(ExpressionContext context) throws Exception
  {
    if (function == null)
    {
      function = new FunctionEvaluator(call).bind(context);
    }
    return function;
  }

  /**
   * The session the function is invoked in.
   */
  protected SessionHolder resolveTarget(ExpressionContext context)
  {
    return new FunctionEvaluator.Session(context);
  }

  @Override
  public Object evaluate(ExpressionContext context, ColumnAlterSpec row) throws Exception
  {
    FunctionDescriptor f = resolveFunction(context);
    for (int i = 0; i < argumentValues.length; i++)
    {
      argumentValues[i] = getArgument(i).evaluate(context, row);
    }
    return f.invoke(resolveTarget(context), argumentValues);
  }

  @Override
  public boolean isDeterministic()
  {
    if (function != null && (function.isVolatile() || !function.isDeterministic()))
    {
      return false;
    }
    for (Expression argument : arguments)
    {
      if (!argument.isDeterministic())
      {
        return false;
      }
    }
    return true;
  }
}
