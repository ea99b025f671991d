/*
 * Implements LTRIM, which takes exactly one argument and returns its string form left-trimmed by
 * StringUtils.trimLeft.
 */
package ObroVo;

import java.sql.Types;

public class LtrimFunction extends ScalarFunction
{
  public LtrimFunction()
  {
    super("LTRIM", Types.VARCHAR, 1, 1);
  }
  
  @Override
  public Object evaluate(final SessionHolder session, final Object[] args) throws Exception
  {
    super.validateArguments(args);
    return StringUtils.trimLeft(ValueFormatter.asString(args[0], (String)null));
  }
}
