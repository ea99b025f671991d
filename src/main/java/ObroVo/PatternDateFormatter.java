/*
 * Formats one captured point in time with a pattern language of repeated letters, writing into a
 * TextBuffer. A constructor or setTimeMillis copies the calendar fields and an hour offset into
 * instance fields, and formatPattern reads only those fields. The same instance therefore prints
 * the same moment every time until setTimeMillis is called. Date parts come from the default time
 * zone, or from UTC after setTimeMillis. Without a date the fields stay zero, and only the zone
 * offset reflects the current time.
 */
package ObroVo;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PatternDateFormatter {
  /**
   * Indexed by 12 plus the hour offset, so offset 0 is "GMT" and -8 is "PST".
   */
  private static final String[] TIME_ZONE_NAMES = {"IDLW", "NT ", "AHST", "YST", "PST", "MST", "CST", "EST", "EDT", "", "AT ", "WAT", "GMT", "CET", "EET", "BT ", "", "", "", "", "CCT", "JST", "GST", "", "IDLE"};
  private static final String[] MONTHS_SHORT = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
  private static final String[] MONTHS_LONG = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
  private static final String[] DAYS_SHORT = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
  private static final String[] DAYS_ABBREV = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
  private static final String[] DAYS_FULL = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
  /**
   * month is 1-based and dayOfWeek is 0-based from Sunday, both set by loadCalendar.
   */
  private int year = 0;
  private int month = 0;
  private int dayOfMonth = 0;
  private int dayOfWeek = 0;
  private int hour24 = 0;
  private int minute = 0;
  private int second = 0;
  private int millisecond = 0;
  private boolean isAm = true;
  /**
   * Whole hours from UTC, including daylight saving; 0 after setTimeMillis.
   */
  private int zoneOffset = 0;

  public PatternDateFormatter() { this(false); }

  private boolean isNullDate(Date date) { return (date == null); }

  /**
   * Returns zone offset in hour scale, inclusive daylight savings (if active).
   * @return zone offset in hour scale, inclusive daylight savings
   */
  public int getUtcOffsetHours(Date d) {
    final Calendar calendar = Calendar.getInstance();
    // Integer division drops minutes, e.g. a +5:30 zone gives 5.
    int offset = calendar.get(Calendar.ZONE_OFFSET) / (1000 * 60 * 60);
    // Daylight saving is judged for d, or for the current time when d is null, in the default time
    // zone.
    if (calendar.getTimeZone().inDaylightTime(d == null ? new Date() : d))
      offset++;
    return offset;
  }

  /**
   * true captures the current time; false leaves all date fields at zero.
   */
  public PatternDateFormatter(boolean isNow) {
    this(isNow ? new Date() : null);
  }

  public PatternDateFormatter(Date date) {
    zoneOffset = getUtcOffsetHours(date);
    if (!isNullDate(date)) loadCalendar(date, false);
  }

  private void loadCalendar(Date date, boolean isUTC) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // Setting the zone after the time keeps the instant, so the fields read below are its UTC
    // values.
    if (isUTC) calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
    year = calendar.get(Calendar.YEAR);
    month = calendar.get(Calendar.MONTH) + 1;
    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    // zero-based so it indexes the day name arrays, which start with Sunday
    dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    isAm = calendar.get(Calendar.AM_PM) == 0;
    hour24 = calendar.get(Calendar.HOUR_OF_DAY);
    minute = calendar.get(Calendar.MINUTE);
    second = calendar.get(Calendar.SECOND);
    millisecond = calendar.get(Calendar.MILLISECOND);
  }

  public void setTimeMillis(final long timeMillis) {
    // The offset is zeroed so 'G' prints +00 and 'Z' prints "GMT" for a time loaded in UTC.
    zoneOffset = 0;
    loadCalendar(new Date(timeMillis), true);
  }

  public int getHour12() {
    // Also refreshes isAm from hour24. E.g. hour 15 gives 3 and PM, and hour 0 gives 0, which
    // formatPattern shows as 12.
    isAm = hour24 < 12;
    return hour24 - (isAm ? 0 : 12);
  }

  public String getTimeZoneName() {
    if (12 + zoneOffset >= TIME_ZONE_NAMES.length)
      return "";
    else
      return TIME_ZONE_NAMES[12 + zoneOffset];
  }

  /**
   * Walks the pattern one run of equal characters at a time, and the letter plus the run length
   * choose the output. Unknown characters are copied once per occurrence, and the method always
   * returns 0. Example: "dd.MM.yyyy HH:mm" for 5 March 2024 09:07 gives "05.03.2024 09:07".
   */
  public int formatPattern(TextBuffer result, String re) {
    int status = 0;
    int j;

    TextBuffer pattern = new TextBuffer();
    pattern.assign(re);

    for (int iPos = 0; iPos < pattern.length(); iPos++) {
      char c = pattern.charAt(iPos);
      int nCount = 1;
      // Counts the run: "yyyy" gives nCount 4 and leaves iPos on the last 'y'.
      while (iPos + 1 < pattern.length() && pattern.charAt(iPos + 1) == c) {
        iPos++;
        nCount++;
      }

      switch (c) {
        default:
          for (j = nCount; j-- > 0; )
            result.append(c);
          break;
        case '\'':
          // quoted text is copied literally up to the closing quote
          for (iPos++; iPos < pattern.length(); iPos++) {
            c = pattern.charAt(iPos);
            if (c == '\'')
              break;
            result.append(c);
          }
          break;
        case 'H':
          // At most two digits of padding are used, so longer runs such as "HHH" still print "09".
          appendNumber(result, hour24, min(nCount, 2), '0', false);
          break;
        case 'h':
          int hour = getHour12();
          if (hour == 0)
            appendNumber(result, 12, min(nCount, 2), '0', false);
          else
            appendNumber(result, hour, min(nCount, 2), '0', false);
          break;
        case 'm':
          appendNumber(result, minute, min(nCount, 2), '0', false);
          break;
        case 's':
          appendNumber(result, second, min(nCount, 2), '0', false);
          break;
        case 'x':
          // Milliseconds are always padded to three digits, e.g. 7 gives "007".
          appendNumber(result, millisecond, 3, '0', false);
          break;
        case 'd':
          appendNumber(result, dayOfMonth, min(nCount, 2), '0', false);
          break;
        case 'M':
          switch (nCount) {
            case 1:
            case 2:
              appendNumber(result, month, min(nCount, 2), '0', false);
              break;
            case 3:
              // MMM gives "Mar"; MMMM or longer gives "March".
              result.append(MONTHS_SHORT[month - 1]);
              break;
            case 4:
            default:
              result.append(MONTHS_LONG[month - 1]);
              break;
          } // switch (nCount)
          break;
        case 'y':
        case 'Y':
          switch (nCount) {
            case 1:
            case 2:
            case 3:
              // One to three letters keep only the last one or two digits through appendPadded.
              // E.g. 2024 gives "4" for "y" and "24" for "yy" or "yyy".
              appendPadded(result, year, min(nCount, 2), '0');
              break;
            case 4:
            default:
              appendPadded(result, year, min(nCount, 4), '0');
              break;
          } // switch (nCount)
          break;
        case 'G': // zone offset in hours, e.g. +01 or +0100
        {
          int absOffset = zoneOffset;
          if (absOffset < 0) {
            result.append('-');
            absOffset = -absOffset;
          } else
            result.append('+');
          // Example: offset -5 with "GG" prints "-05".
          appendNumber(result, absOffset, min(nCount, 2), '0', false);
          if (nCount > 2) result.append("00");
          break;
        }
        case 'Z':
          result.append(getTimeZoneName());
          break;
        case 'a':
        case 'A':
          switch (nCount) {
            case 1:
              // A single letter gives "A" or "P".
              result.append(isAm ? "A" : "P");
              break;
            case 2:
            default:
              result.append(isAm ? "AM" : "PM");
              break;
          }
          break;
        case 'D':
          switch (nCount) {
            case 1:
              // For a Tuesday, D gives "Tu", DD gives "Tue", and DDD or more gives "Tuesday".
              result.append(DAYS_SHORT[dayOfWeek]);
              break;
            case 2:
              result.append(DAYS_ABBREV[dayOfWeek]);
              break;
            case 3:
            default:
              result.append(DAYS_FULL[dayOfWeek]);
              break;
          } // switch (nCount)
          break;
      } // switch (c)
    } // for iPos

    return status;
  }

  private static int min(int a, int b) { return a <= b ? a : b; }

  private int appendPadded(TextBuffer sb, int val, int count, char padChar) {
    return appendNumber(sb, val, count, padChar, true);
  }
  /**
   * A negative value gets its minus sign before any padding, and pad characters fill up to count
   * digits, e.g. 5 with count 2 gives "05". With head set, longer values are cut to their last
   * count digits.
   */
  private int appendNumber(TextBuffer sb, int val, int count, char padChar, boolean head) {
    final TextBuffer tmp = new TextBuffer();
    if (val < 0) {
      sb.append("-");
      val = -val;
    }
    tmp.append(val);
    for (int n = 0; n < count - tmp.length(); n++)
      sb.append(padChar);
    // keep only the last count digits
    if ((head) && (count < tmp.length()))
      tmp.removeFirst(tmp.length() - count);
    sb.append(tmp.getText());
    return sb.length();
  }
}
