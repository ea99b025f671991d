/*
 * Implements the REVERSE SQL scalar function with a VARCHAR result: a null argument yields null,
 * and otherwise its string form is reversed, e.g. abc gives cba.
 */
package ObroVo;

import java.sql.Types;

public class ReverseFunction extends ScalarFunction
{
  public ReverseFunction()
  {
    super("REVERSE", Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder session, Object[] args)
    throws Exception
  {
    validateArguments(args);

    if (isNull(args[0])) {
      return null;
    }

    StringBuffer buffer = new StringBuffer(ValueFormatter.asString(args[0], (String)null));
    buffer.reverse();

    return buffer.toString();
  }
}
