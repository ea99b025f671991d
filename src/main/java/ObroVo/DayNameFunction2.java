/*
 * Parses the function text as a date, with today as the default and args[0] as an optional method,
 * and returns its day name; any failure is rethrown as ConnectorException2.
 */
package ObroVo;

public class DayNameFunction2 extends FunctionBase implements AttributeResolver
{
  @Override
  public String evaluate(String function, String[] args)
    throws ConnectorException2
  {
    try
    {
      String method = null;
      if ((args != null) && (args.length > 0)) {
        method = args[0];
      }
      DateValue dateValue = StringUtils.parseDate(function, DateValue.today(), method);
      // A day-of-week of 1 maps to index 0, and 0 wraps to 6.
      int day = dateValue.getDayOfWeek() - 1;
      if (day < 0) {
        day = 6;
      }
      return StringUtils.dayName(day);
    } catch (Exception e) {
      throw new ConnectorException2(StringUtils.getName(this), StringUtils.getMessage(e));
    }
  }
}
