/*
 * MONTH scalar of INTEGER type: a null argument yields null, otherwise the argument is converted
 * to a date and its month returned.
 */
package ObroVo;

import java.sql.Types;

public class MonthFunction extends ScalarFunction
{

  public MonthFunction()
  {
    super("MONTH", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder holder, Object args[])
    throws Exception
  {
    validateArguments(args);
    if(isNull(args[0]))
      return null;
    else
      return ValueFormatter.toDate(args[0], new DateValue()).getMonth();
  }
}
