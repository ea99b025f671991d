/*
 * FDMONTH reads the first argument as a date, with the current date as fallback, adds an optional
 * month offset from the second argument, and returns the first day of that month.
 */
package ObroVo;

import java.sql.Types;

public class FirstDayOfMonthFunction extends ScalarFunction {
  public FirstDayOfMonthFunction() {
    super("FDMONTH", Types.DATE, 1, 2);
  }

  @Override
  public Object evaluate(SessionHolder sessionHolder, Object[] args) throws Exception {
    validateArguments(args);
    DateValue dv = ValueFormatter.toDate(args[0], DateValue.now());
    if (args.length >= 2)
      dv.addMonths(ValueFormatter.toInt(args[1], 0));
    return new DateValue(dv.getYear(), dv.getMonth(), 1);
  }
}
