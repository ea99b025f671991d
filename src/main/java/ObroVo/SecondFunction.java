/*
 * Defines the scalar function SECOND with INTEGER type. A null argument gives null; otherwise the
 * argument is converted to a date value and its seconds are returned.
 */
package ObroVo;

import java.sql.Types;

public class SecondFunction extends ScalarFunction {

  public SecondFunction() {
    super("SECOND", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder sessionAccessor,
                         Object[] args) throws Exception  {
    validateArguments(args);
    if (isNull(args[0]))
      return null;
    return ValueFormatter.toDate(args[0], new DateValue()).getSecond();
  }
}
