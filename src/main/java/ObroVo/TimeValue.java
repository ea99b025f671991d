package ObroVo;

import java.sql.Time;
import java.time.LocalTime;
import java.util.TimeZone;

/**
 * A SQL TIME value: hours, minutes, seconds and a fraction of a second in nanoseconds, with a
 * day count and a sign for the times past 24 hours or below zero that some databases (MySQL)
 * store. Subclasses such as SignedTimeInterval hold durations.
 */
public class TimeValue implements Comparable<TimeValue> {
    public static final TimeValue ZERO = new TimeValue(0, false, 0, 0, 0, 0);

    public final int days;
    public final boolean negative;
    public final int hour;
    public final int minute;
    public final int second;
    /** The fraction of the second in nanoseconds. */
    public final int fraction;

    protected TimeValue() {
        this(0, false, 0, 0, 0, 0);
    }

    /**
     * @param microseconds the fraction of the second in microseconds
     */
    public TimeValue(int days, boolean negative, int hour, int minute, int second, int microseconds) {
        this.days = days;
        this.negative = negative;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.fraction = microseconds * 1000;
    }

    public static TimeValue of(int hour, int minute, int second, int millisecond) {
        return new TimeValue(0, false, hour, minute, second, millisecond * 1000);
    }

    /** The time of day that a java.sql.Time shows in the local time zone, with its milliseconds. */
    public static TimeValue fromTime(Time time) {
        if (time == null) {
            return null;
        }
        LocalTime t = time.toLocalTime();
        int millis = (int) Math.floorMod(time.getTime(), 1000L);
        return of(t.getHour(), t.getMinute(), t.getSecond(), millis);
    }

    public int getHours() {
        return days * 24 + hour;
    }

    public int getMinutes() {
        return minute;
    }

    public int getSeconds() {
        return second;
    }

    public int getMilliseconds() {
        return fraction / 1000000;
    }

    public long getNanoseconds() {
        return fraction;
    }

    private long totalMillis() {
        long millis = (((long) getHours() * 60 + getMinutes()) * 60 + getSeconds()) * 1000 + getMilliseconds();
        return negative ? -millis : millis;
    }

    /**
     * Returns the java.sql.Time that shows this time of day in the local time zone; times past a
     * day or below zero are shifted by the raw offset of the local time zone.
     */
    public Time toTime() {
        if (!negative && days == 0 && hour < 24) {
            return new Time(Time.valueOf(LocalTime.of(hour, minute, second)).getTime() + getMilliseconds());
        }
        return new Time(totalMillis() - TimeZone.getDefault().getRawOffset());
    }

    /**
     * Formats the time as [-][d<separator>]HH:mm:ss[.fraction]; the days are written only when
     * bit 1 of the options' mask is set, else they count into the hours.
     */
    public String format(FormatOptions flags) {
        StringBuilder sb = new StringBuilder(23);
        if (negative) {
            sb.append('-');
        }
        int hours = hour;
        if ((flags.mask & 1) != 0) {
            sb.append(days).append(flags.daySeparator);
        } else {
            hours += days * 24;
        }
        sb.append(hours < 10 ? "0" : "").append(hours)
            .append(minute < 10 ? ":0" : ":").append(minute)
            .append(second < 10 ? ":0" : ":").append(second);
        if (fraction > 0) {
            appendFraction(sb, fraction);
        }
        return sb.toString();
    }

    /**
     * Appends '.' and the nanoseconds as nine digits without the trailing zeros.
     */
    protected void appendFraction(StringBuilder sb, int nanos) {
        String digits = Integer.toString(1000000000 + nanos).substring(1);
        int end = digits.length();
        while (end > 1 && digits.charAt(end - 1) == '0') {
            end--;
        }
        sb.append('.').append(digits, 0, end);
    }

    /** Compares by the signed length of time from midnight. */
    public int compare(TimeValue other) {
        long a = totalMillis() * 1000000L + (negative ? -(getNanoseconds() % 1000000) : getNanoseconds() % 1000000);
        long b = other.totalMillis() * 1000000L + (other.negative ? -(other.getNanoseconds() % 1000000) : other.getNanoseconds() % 1000000);
        return Long.compare(a, b);
    }

    @Override
    public int compareTo(TimeValue other) {
        return compare(other);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TimeValue && compare((TimeValue) other) == 0;
    }

    @Override
    public int hashCode() {
        return (int) (totalMillis() ^ fraction);
    }

    @Override
    public String toString() {
        return format(FormatOptions.DEFAULT);
    }

    /**
     * How format writes a time: bit 1 of mask writes the days before the hours, followed by
     * daySeparator.
     */
    public static class FormatOptions {
        public static final FormatOptions DEFAULT = new FormatOptions(0, " ");

        public final int mask;
        public final String daySeparator;

        public FormatOptions(int mask, String daySeparator) {
            this.mask = mask;
            this.daySeparator = daySeparator;
        }
    }
}
