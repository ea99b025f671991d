/*
 * Scalar YEAR function with an INTEGER result; a null first argument yields null, and any other
 * argument becomes a DateValue whose year is returned.
 */
package ObroVo;

import java.sql.Types;

public class YearFunction extends ScalarFunction
{

  public YearFunction()
  {
    super("YEAR", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder c, Object[] args) throws Exception
  {
    validateArguments(args);

    Object arg = args[0];

    if (isNull(arg))
    {
      return null;
    }

    DateValue date = converter.toDate(arg, new DateValue());

    return date.getYear();
  }
}
