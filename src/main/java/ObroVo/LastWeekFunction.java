/*
 * LAST_WEEK takes no arguments and returns today's year, month and day moved back seven days, on a
 * new value rather than the one now() gave.
 */
package ObroVo;

import java.sql.Types;

public class LastWeekFunction extends ScalarFunction {
  public LastWeekFunction() {
    super("LAST_WEEK", Types.TIMESTAMP, 0, 0);
  }

  @Override
  public Object evaluate(SessionHolder sessionHolder, Object[] args) throws Exception {
    validateArguments(args);
    DateValue today = DateValue.now();
    DateValue dv = new DateValue(today.getYear(), today.getMonth(), today.getDay());
    dv.addDays(-7);
    return dv;
  }
}
