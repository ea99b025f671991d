package ObroVo;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Formats a UTC time (milliseconds since 1970) by a pattern: yyyy, MM, dd, HH, mm, ss and xxx
 * (milliseconds) are replaced, text in single quotes and every other character is copied.
 */
class TimestampFormatter
{
    private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    public void setTime(long time)
    {
        calendar.setTimeInMillis(time);
    }

    public void format(TextBuffer target, String pattern)
    {
        int i = 0;
        while (i < pattern.length())
        {
            char c = pattern.charAt(i);
            if (c == '\'')
            {
                int end = pattern.indexOf('\'', i + 1);
                if (end < 0)
                    end = pattern.length();
                target.append(pattern.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            int n = 1;
            while (i + n < pattern.length() && pattern.charAt(i + n) == c)
                n++;
            if (c == 'y' && n == 4)
                pad(target, calendar.get(Calendar.YEAR), 4);
            else if (c == 'M' && n == 2)
                pad(target, calendar.get(Calendar.MONTH) + 1, 2);
            else if (c == 'd' && n == 2)
                pad(target, calendar.get(Calendar.DAY_OF_MONTH), 2);
            else if (c == 'H' && n == 2)
                pad(target, calendar.get(Calendar.HOUR_OF_DAY), 2);
            else if (c == 'm' && n == 2)
                pad(target, calendar.get(Calendar.MINUTE), 2);
            else if (c == 's' && n == 2)
                pad(target, calendar.get(Calendar.SECOND), 2);
            else if (c == 'x' && n == 3)
                pad(target, calendar.get(Calendar.MILLISECOND), 3);
            else
                target.append(pattern.substring(i, i + n));
            i += n;
        }
    }

    private static void pad(TextBuffer target, int value, int width)
    {
        String s = Integer.toString(value);
        for (int k = s.length(); k < width; k++)
            target.append('0');
        target.append(s);
    }
}
