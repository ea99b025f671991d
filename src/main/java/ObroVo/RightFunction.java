/*
 * Implements the SQL RIGHT function, returning the last n characters of the first argument as
 * VARCHAR.
 */
package ObroVo;

import java.sql.Types;

public class RightFunction extends ScalarFunction
{
  public RightFunction()
  {
    super("RIGHT", Types.VARCHAR, 2, 2);
  }

  @Override
  public Object evaluate(SessionHolder session, Object[] args)
    throws Exception
  {
    validateArguments(args);
    // A null in either argument yields null before any conversion.
    if ((isNull(args[0])) || (isNull(args[1]))) {
      return null;
    }
    String str = RightFunction.converter.asString(args[0], null);
    int i = -1;
    i = RightFunction.converter.toInt(args[1], 0);
    // Zero passes this check and yields an empty string.
    if (i < 0) {
      throw ProtocolMessages.formatException("Function", ProtocolMessages.format("You must provide a positive number for the characters to count."), new Object[0]);
    }
    // The start index is clamped at 0. For example, "abc" with 2 gives "bc", and "abc" with 5
    // gives the whole "abc".
    return str.substring(Math.max(0, str.length() - i), str.length());
  }
}
