package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * An aggregate function (SUM, MIN, MAX ...) over the rows of a group in an evaluated expression:
 * it holds the call, the function name and the argument nodes. Its result has the type of its
 * first argument; subclasses widen it where the aggregate needs more room.
 */
abstract class AggregateFunction
{
  private final FunctionExpression call;
  private final String functionName;
  private final List<ExpressionNode> arguments;

  protected AggregateFunction(FunctionExpression call, String functionName, List<ExpressionNode> arguments)
  {
    this.call = call;
    this.functionName = functionName;
    this.arguments = arguments == null ? new ArrayList<ExpressionNode>() : arguments;
  }

  public String getFunctionName()
  {
    return functionName;
  }

  /**
   * The type of the first argument's value; an aggregate without arguments (COUNT(*)) counts
   * rows, a BIGINT.
   */
  public ColumnTypeInfo getResultType(ExpressionContext context) throws Exception
  {
    if (arguments.isEmpty())
    {
      int[] sizes = ColumnTypeMapper.resolve(context == null ? null : context.getConfig(), java.sql.Types.BIGINT, null, null, null, false);
      return new ColumnTypeInfo(java.sql.Types.BIGINT, sizes[0], sizes[1], sizes[2]);
    }
    ColumnMetadata m = arguments.get(0).getMetadata(0, 0);
    return new ColumnTypeInfo(m.getColumnType(), m.getDisplayWidth(), m.getPrecision(), m.getScale());
  }
}
