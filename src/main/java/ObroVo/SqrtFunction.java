/*
 * SQRT scalar of DOUBLE type: a null argument yields null, otherwise the argument is converted to
 * double and its square root is passed through toResult, with negatives giving NaN.
 */
package ObroVo;

import java.sql.Types;

public class SqrtFunction extends ScalarFunction
{

  public SqrtFunction()
  {
    super("SQRT", Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder holder, Object args[])
    throws Exception
  {
    validateArguments(args);
    if(isNull(args[0]))
      return null;
    else
      return toResult(Math.sqrt(ValueFormatter.toDouble(args[0], 0.0D)));
  }
}
