/*
 * Implements the UNICODE SQL scalar function: it returns the UTF-16 code unit of the first
 * character as an integer, e.g. A gives 65, and 0 for null or empty input.
 */
package ObroVo;

import java.sql.Types;

public class UnicodeFunction extends ScalarFunction
{
  public UnicodeFunction()
  {
    super("UNICODE", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder session, Object[] args)
    throws Exception
  {
    validateArguments(args);

    if (isNull(args[0])) {
      return Integer.valueOf(0);
    }

    String str = ValueFormatter.asString(args[0], (String)null);
    if (str.isEmpty()) {
      return Integer.valueOf(0);
    }
    return Integer.valueOf(str.charAt(0));
  }
}
