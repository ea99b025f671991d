/*
 * Implements DATE_TRUNC2, which truncates a date to a named unit such as year, quarter, week or
 * hour and returns a new DateValue. The unit name is lowercased and looked up in a static table
 * that maps names to codes, and a switch on that code builds the result. An optional third
 * argument names the first day of the week, used only for week truncation.
 */
package ObroVo;

import java.sql.Types;
import java.util.Hashtable;

public class DateTruncFunction extends ScalarFunction
{
  /**
   * Maps lowercase unit names to switch codes; dayofyear, weekday and day share code 7.
   */
  private static Hashtable datePartCodes;
  
  public DateTruncFunction()
  {
    super("DATE_TRUNC2", Types.TIMESTAMP, 2, 3);
  }
  
  @Override
  public Object evaluate(final SessionHolder session, final Object[] args) throws Exception
  {
    super.validateArguments(args);
    // A null or empty unit throws before the date is checked, while a null date returns null.
    if (isNull(args[0]) || ValueFormatter.asString(args[0], (String)null).length() <= 0)
    {
      throw ProtocolMessages.formatException("Function", ProtocolMessages.format("The date part cannot be null."), new Object[0]);
    }
    if (isNull(args[1]))
    {
      return null;
    }
    int dow = 0;
    if (args.length > 2 && !isNull(args[2]))
    {
      // Unrecognised day names leave dow at 0, the same as sunday.
      final String strDow = ValueFormatter.asString(args[2], (String)null);
      if (StringUtils.equalsIgnoreCase(strDow, "sunday"))
      {
        dow = 0;
      }
      else if (StringUtils.equalsIgnoreCase(strDow, "monday"))
      {
        dow = 1;
      }
      else if (StringUtils.equalsIgnoreCase(strDow, "tuesday"))
      {
        dow = 2;
      }
      else if (StringUtils.equalsIgnoreCase(strDow, "wednesday"))
      {
        dow = 3;
      }
      else if (StringUtils.equalsIgnoreCase(strDow, "thursday"))
      {
        dow = 4;
      }
      else if (StringUtils.equalsIgnoreCase(strDow, "friday"))
      {
        dow = 5;
      }
      else if (StringUtils.equalsIgnoreCase(strDow, "saturday"))
      {
        dow = 6;
      }
    }
    DateValue date = ValueFormatter.toDate(args[1], (DateValue)null);
    int code = -1;
    // Unknown unit names keep code -1 and fall to the default branch, which throws.
    final String datePart = ValueFormatter.asString(args[0], (String)null).toLowerCase();
    if (DateTruncFunction.datePartCodes.containsKey(datePart))
    {
      code = (int)DateTruncFunction.datePartCodes.get(datePart.toLowerCase());
    }
    switch (code)
    {
      case 0:
      {
        // Integer division drops the lower digits: year 2023 gives 2000 here, 2000 for century and
        // 2020 for decade.
        return new DateValue(1000 * (date.getYear() / 1000), 1, 1);
      }
      case 1:
      {
        return new DateValue(100 * (date.getYear() / 100), 1, 1);
      }
      case 2:
      {
        return new DateValue(10 * (date.getYear() / 10), 1, 1);
      }
      case 3:
      {
        return new DateValue(date.getYear(), 1, 1);
      }
      case 4:
      {
        // Month 8 gives quarter 2 and start month 7.
        final int quarter = (date.getMonth() - 1) / 3;
        final int month = quarter * 3 + 1;
        return new DateValue(date.getYear(), month, 1);
      }
      case 5:
      {
        return new DateValue(date.getYear(), date.getMonth(), 1);
      }
      case 6:
      {
        // Steps back to the most recent occurrence of the configured first weekday.
        final int day = date.getDayOfWeek();
        int offset = 0;
        // Day 3 with dow 1 steps back 2 days, day 0 with dow 1 steps back 6, and equal values step
        // back 0.
        if (day > dow)
        {
          offset = day - dow;
        }
        else if (day < dow)
        {
          offset = day - dow + 7;
        }
        // Rebuilt from year, month and day only, so the time part is not copied before stepping
        // back.
        final DateValue result = new DateValue(date.getYear(), date.getMonth(), date.getDay());
        result.addDays(-offset);
        return result;
      }
      case 7:
      {
        // The same date fields without the time are used for day, weekday and dayofyear alike.
        return new DateValue(date.getYear(), date.getMonth(), date.getDay());
      }
      case 8:
      {
        return new DateValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), 0, 0);
      }
      case 9:
      {
        return new DateValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), 0);
      }
      case 10:
      {
        // Keeps whole seconds; nothing finer than a second is copied from the source.
        return new DateValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond());
      }
      default:
      {
        throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Invalid date-part string."), new Object[0]);
      }
    }
  }
  
  /**
   * Fills the table once at class load; the int values are boxed as Integer and unboxed by the
   * cast in evaluate.
   */
  static
  {
    (DateTruncFunction.datePartCodes = new Hashtable()).put("millennium", 0);
    DateTruncFunction.datePartCodes.put("century", 1);
    DateTruncFunction.datePartCodes.put("decade", 2);
    DateTruncFunction.datePartCodes.put("year", 3);
    DateTruncFunction.datePartCodes.put("quarter", 4);
    DateTruncFunction.datePartCodes.put("month", 5);
    DateTruncFunction.datePartCodes.put("week", 6);
    DateTruncFunction.datePartCodes.put("dayofyear", 7);
    DateTruncFunction.datePartCodes.put("weekday", 7);
    DateTruncFunction.datePartCodes.put("day", 7);
    DateTruncFunction.datePartCodes.put("hour", 8);
    DateTruncFunction.datePartCodes.put("minute", 9);
    DateTruncFunction.datePartCodes.put("second", 10);
  }
}
