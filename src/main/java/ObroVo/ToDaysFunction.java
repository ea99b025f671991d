/*
 * TO_DAYS returns the difference between the date and 1582-10-15 plus dayOffset, so 1582-10-15
 * itself gives 578101. A null or unconvertible argument gives null. Dates before the cutoff throw.
 */
package ObroVo;

import java.sql.Types;

public class ToDaysFunction extends ScalarFunction {
  private static DateValue gregorianStart = new DateValue(1582, 10, 15, 0, 0, 0);

  // day number of gregorianStart
  private static int dayOffset = 578101;

  public ToDaysFunction()
  {
    super("TO_DAYS", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder session, Object[] args) throws Exception
  {
    validateArguments(args);
    DateValue date = converter.toDate(args[0], (DateValue)null);
    if (date != null) {
      if (date.getTime() >= gregorianStart.getTime()) {
        // The difference is cast to int before dayOffset is added.
        return (int) date.difference(gregorianStart, 0) + dayOffset;
      }
      throw ProtocolMessages.formatException("Function", "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.", new Object[] { date.toString() });
    }

    return null;
  }
}
