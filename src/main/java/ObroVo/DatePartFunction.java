/*
 * Evaluates a date-part function over two string arguments: a part name and a date-time string.
 * The part name is lowercased and looked up in a static alias table to get a case number. The
 * switch then turns the parsed date into that part as a string. Unknown names and the tz case end
 * in errors.
 */
package ObroVo;

import java.util.Calendar;
import java.util.Hashtable;

public class DatePartFunction extends FunctionBase
  implements AttributeResolver
{
  /**
   * Maps each lowercase alias to a case number in evaluate's switch, and several aliases share one
   * number; for example year, yy and yyyy all give 0. It is filled once in the static block and
   * only read afterwards.
   */
  private static Hashtable datePartMap = new Hashtable();

  public String evaluate(String[] parms) throws ConnectorException2
  {
    if (parms.length != 2) {
      throw Messages.create(StringUtils.getName(this), "Two parameters are required.", new Object[0]);
    }

    // The part name is checked before the date is parsed, so an empty part with a bad date reports
    // the part error.
    if ((parms[0] == null) || (parms[0].length() <= 0)) {
      throw Messages.create(StringUtils.getName(this), "The date part cannot be null.", new Object[0]);
    }

    String stringdate = parms[1];
    DateValue date = null;
    try
    {
      // Any parse failure becomes one generic message, and the cause is not kept.
      date = DateValue.parse(stringdate);
    } catch (Exception ex) {
      throw Messages.create(StringUtils.getName(this), "Invalid date-time string.", new Object[0]);
    }

    // -1 matches no case, so an unknown name falls through to the invalid date-part error.
    int val = -1;
    if (datePartMap.containsKey(parms[0].toLowerCase())) {
      val = ((Integer)datePartMap.get(parms[0].toLowerCase())).intValue();
    }

    switch (val)
    {
    case 0:
      return "" + date.getYear();
    case 1:
      // Quarter from the month value: for 5, (5 - 1) / 3 + 1 = 2; 1 to 3 give 1 and 10 to 12 give
      // 4.
      return "" + ((date.getMonth() - 1) / 3 + 1);
    case 2:
      return date.format("MMMM");
    case 3:
      return "" + date.getDayOfYear();
    case 4:
      return "" + date.getDay();
    case 5:
      // Week of year uses a Calendar with Sunday (1) as the first day of the week, and field 3 is
      // Calendar.WEEK_OF_YEAR. The default locale's minimal-days-in-first-week setting still
      // applies.
      Calendar cal = Calendar.getInstance();
      cal.setFirstDayOfWeek(1);
      cal.setTime(date.toDate());
      return "" + cal.get(3);
    case 6:
      return date.format("dddd");
    case 7:
      return "" + date.getHour();
    case 8:
      return "" + date.getMinute();
    case 9:
      return "" + date.getSecond();
    case 10:
      return "" + date.getMillisecond();
    case 11:
      return date.format("ffffff");
    case 12:
      return date.format("fffffff00");
    case 13:
      throw Messages.create(StringUtils.getName(this), "TZoffset is not yet supported.", new Object[0]);
    }
    throw Messages.create(StringUtils.getName(this), "Invalid date-part string.", new Object[0]);
  }

  static
  {
    datePartMap.put("year", Integer.valueOf(0));
    datePartMap.put("yy", Integer.valueOf(0));
    datePartMap.put("yyyy", Integer.valueOf(0));
    datePartMap.put("quarter", Integer.valueOf(1));
    datePartMap.put("qq", Integer.valueOf(1));
    datePartMap.put("q", Integer.valueOf(1));
    datePartMap.put("month", Integer.valueOf(2));
    datePartMap.put("mm", Integer.valueOf(2));
    datePartMap.put("m", Integer.valueOf(2));
    datePartMap.put("dayofyear", Integer.valueOf(3));
    datePartMap.put("dy", Integer.valueOf(3));
    datePartMap.put("y", Integer.valueOf(3));
    datePartMap.put("day", Integer.valueOf(4));
    datePartMap.put("dd", Integer.valueOf(4));
    datePartMap.put("d", Integer.valueOf(4));
    datePartMap.put("week", Integer.valueOf(5));
    datePartMap.put("wk", Integer.valueOf(5));
    datePartMap.put("ww", Integer.valueOf(5));
    datePartMap.put("weekday", Integer.valueOf(6));
    datePartMap.put("dw", Integer.valueOf(6));
    datePartMap.put("hour", Integer.valueOf(7));
    datePartMap.put("hh", Integer.valueOf(7));
    datePartMap.put("minute", Integer.valueOf(8));
    datePartMap.put("mi", Integer.valueOf(8));
    datePartMap.put("n", Integer.valueOf(8));
    datePartMap.put("second", Integer.valueOf(9));
    datePartMap.put("ss", Integer.valueOf(9));
    datePartMap.put("s", Integer.valueOf(9));
    datePartMap.put("millisecond", Integer.valueOf(10));
    datePartMap.put("ms", Integer.valueOf(10));
    datePartMap.put("microsecond", Integer.valueOf(11));
    datePartMap.put("mcs", Integer.valueOf(11));
    datePartMap.put("nanosecond", Integer.valueOf(12));
    datePartMap.put("ns", Integer.valueOf(12));
    datePartMap.put("tzoffset", Integer.valueOf(13));
    datePartMap.put("tz", Integer.valueOf(13));
  }
}
