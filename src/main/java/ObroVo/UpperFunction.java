/*
 * Implements SQL UPPER for exactly one argument: null gives null, and anything else is converted
 * to a string and upper-cased.
 */
package ObroVo;

import java.sql.Types;

public class UpperFunction extends ScalarFunction
{
  public UpperFunction()
  {
    super("UPPER", Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder session, Object[] args) throws Exception {
    validateArguments(args);
    if (isNull(args[0])) {
      return null;
    }
    // toUpperCase without a Locale follows the JVM default locale.
    return converter.asString(args[0], "").toUpperCase();
  }
}
