package ObroVo;

import java.sql.Timestamp;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date and time value of the engine: a wall-clock date and time (to 100 ns) in a time zone,
 * with the kind of SQL value it stands for (0 timestamp, 1 date, 2 time). Ticks count 100 ns
 * units from 0001-01-01 00:00 of the wall clock. Format patterns use the letters y, M, d, ddd(d),
 * H, h, m, s, f (fraction digits), t, z(zz) and K, with text in quotes; S is also read as a
 * fraction digit.
 */
public class DateValue implements Comparable<DateValue>, Cloneable {
    /** Ticks of 1970-01-01 00:00. */
    public static final long EPOCH_TICKS = 621355968000000000L;

    public static final int KIND_TIMESTAMP = 0;
    public static final int KIND_DATE = 1;
    public static final int KIND_TIME = 2;

    private LocalDateTime value;
    private TimeZone timeZone;
    private int kind = KIND_TIMESTAMP;

    /** The current local date and time. */
    public DateValue() {
        this(LocalDateTime.now(), TimeZone.getDefault());
    }

    public DateValue(Date date) {
        this(toLocal(date, TimeZone.getDefault()), TimeZone.getDefault());
    }

    public DateValue(Timestamp timestamp) {
        this((Date) timestamp);
    }

    public DateValue(int year, int month, int day) {
        this(year, month, day, 0, 0, 0, 0);
    }

    public DateValue(int year, int month, int day, int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0);
    }

    public DateValue(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this(LocalDateTime.of(year, month, day, hour, minute, second).plusNanos(millisecond * 1000000L), TimeZone.getDefault());
    }

    public DateValue(long ticks) {
        this(fromTicks(ticks), TimeZone.getDefault());
    }

    private DateValue(LocalDateTime value, TimeZone timeZone) {
        this.value = value;
        this.timeZone = timeZone;
    }

    private static LocalDateTime toLocal(Date date, TimeZone zone) {
        Instant instant = Instant.ofEpochMilli(date.getTime());
        if (date instanceof Timestamp) {
            instant = instant.with(ChronoField.NANO_OF_SECOND, ((Timestamp) date).getNanos());
        }
        return LocalDateTime.ofInstant(instant, zone.toZoneId());
    }

    private static LocalDateTime fromTicks(long ticks) {
        long units = ticks - EPOCH_TICKS;
        long seconds = Math.floorDiv(units, 10000000L);
        long nanos = Math.floorMod(units, 10000000L) * 100L;
        return LocalDateTime.ofEpochSecond(seconds, (int) nanos, ZoneOffset.UTC);
    }

    public static DateValue now() {
        return new DateValue();
    }

    /** Today at midnight, local time. */
    public static DateValue today() {
        return new DateValue(LocalDate.now().atStartOfDay(), TimeZone.getDefault());
    }

    /** The current date and time in UTC. */
    public static DateValue currentUtc() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        return new DateValue(LocalDateTime.now(ZoneOffset.UTC), utc);
    }

    /** The smallest value, 0001-01-01 00:00:00. */
    public static DateValue defaultValue() {
        return new DateValue(LocalDateTime.of(1, 1, 1, 0, 0), TimeZone.getDefault());
    }

    /**
     * Returns the date whose local wall clock shows what the given date shows in the calendar's
     * time zone.
     */
    public static java.sql.Date adjustDate(java.sql.Date date, Calendar calendar) {
        return new java.sql.Date(shift(date, calendar).toEpochMilli());
    }

    /**
     * Returns the timestamp whose local wall clock shows what the given timestamp shows in the
     * calendar's time zone; the nanoseconds are kept.
     */
    public static Timestamp adjustTimestamp(Timestamp timestamp, Calendar calendar) {
        Timestamp result = new Timestamp(shift(timestamp, calendar).toEpochMilli());
        result.setNanos(timestamp.getNanos());
        return result;
    }

    private static Instant shift(Date date, Calendar calendar) {
        LocalDateTime wall = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), calendar.getTimeZone().toZoneId());
        return wall.atZone(ZoneId.systemDefault()).toInstant();
    }

    /** Parses a date, a time or a date and time in ISO form; see parse(String, boolean, boolean). */
    public static DateValue parse(String text) throws DateTimeException {
        return parse(text, false, true);
    }

    /**
     * Parses a date ("2020-01-31"), a time ("13:45:10.5") or both, separated by 'T' or a blank,
     * with an optional zone ("Z" or "+01:00"). A value without a zone is read in UTC when
     * assumeUtc is set, else in local time; a value with a zone is moved to local time when
     * toLocal is set, else it keeps its zone.
     */
    public static DateValue parse(String text, boolean assumeUtc, boolean toLocal) throws DateTimeException {
        if (text == null) {
            throw new DateTimeException("The date value is null.");
        }
        String s = text.trim();
        TimeZone zone = assumeUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        ZoneOffset offset = null;
        if (s.endsWith("Z") || s.endsWith("z")) {
            offset = ZoneOffset.UTC;
            s = s.substring(0, s.length() - 1);
        } else {
            // a zone can only follow the time part
            int timeStart = Math.max(s.indexOf('T'), s.indexOf(' '));
            if (timeStart < 0 && s.indexOf(':') > 0) {
                timeStart = 0;
            }
            int sign = timeStart < 0 ? -1 : Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
            if (sign > timeStart) {
                offset = ZoneOffset.of(s.substring(sign).trim());
                s = s.substring(0, sign).trim();
            }
        }
        LocalDateTime local;
        int kind = KIND_TIMESTAMP;
        try {
            int sep = s.indexOf('T') > 0 ? s.indexOf('T') : s.indexOf(' ');
            if (sep > 0) {
                local = LocalDateTime.of(LocalDate.parse(s.substring(0, sep).trim()), LocalTime.parse(s.substring(sep + 1).trim()));
            } else if (s.indexOf(':') > 0) {
                local = LocalDateTime.of(LocalDate.of(1, 1, 1), LocalTime.parse(s));
                kind = KIND_TIME;
            } else {
                local = LocalDate.parse(s).atStartOfDay();
                kind = KIND_DATE;
            }
        } catch (DateTimeParseException e) {
            throw new DateTimeException("The value '" + text + "' is not a valid date.", e);
        }
        DateValue result;
        if (offset == null) {
            result = new DateValue(local, zone);
        } else if (toLocal) {
            result = new DateValue(LocalDateTime.ofInstant(local.toInstant(offset), ZoneId.systemDefault()), TimeZone.getDefault());
        } else {
            result = new DateValue(local, TimeZone.getTimeZone(offset));
        }
        result.kind = kind;
        return result;
    }

    /**
     * Parses the text with a pattern (see the class comment) in local time; fields the pattern
     * does not hold take their smallest value.
     */
    public static DateValue parse(String text, String pattern) throws DateTimeException {
        return parse(text, pattern, TimeZone.getDefault());
    }

    /**
     * Parses the text with a pattern; a text without a zone is read in the given time zone and
     * the result is on the local wall clock.
     */
    static DateValue parse(String text, String pattern, TimeZone zone) throws DateTimeException {
        TemporalAccessor t = toFormatter(pattern, Locale.getDefault()).parse(text.trim());
        LocalDateTime local = LocalDateTime.of(field(t, ChronoField.YEAR, 1), field(t, ChronoField.MONTH_OF_YEAR, 1),
                field(t, ChronoField.DAY_OF_MONTH, 1), field(t, ChronoField.HOUR_OF_DAY, 0), field(t, ChronoField.MINUTE_OF_HOUR, 0),
                field(t, ChronoField.SECOND_OF_MINUTE, 0), field(t, ChronoField.NANO_OF_SECOND, 0));
        if (t.isSupported(ChronoField.OFFSET_SECONDS)) {
            ZoneOffset offset = ZoneOffset.ofTotalSeconds(t.get(ChronoField.OFFSET_SECONDS));
            return new DateValue(local, TimeZone.getTimeZone(offset));
        }
        DateValue result = new DateValue(local, zone);
        result.setTimeZone(TimeZone.getDefault());
        return result;
    }

    private static int field(TemporalAccessor t, ChronoField field, int defaultValue) {
        return t.isSupported(field) ? t.get(field) : defaultValue;
    }

    /**
     * Builds the java.time formatter of a pattern of this class.
     */
    static DateTimeFormatter toFormatter(String pattern, Locale locale) {
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder().parseCaseInsensitive();
        int n = pattern.length();
        for (int i = 0; i < n; ) {
            char c = pattern.charAt(i);
            if (c == '\'' || c == '"') {
                int end = pattern.indexOf(c, i + 1);
                if (end < 0) {
                    end = n;
                }
                builder.appendLiteral(pattern.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            if (c == '\\' && i + 1 < n) {
                builder.appendLiteral(pattern.charAt(i + 1));
                i += 2;
                continue;
            }
            if (c == '%') {
                i++;
                continue;
            }
            int run = 1;
            while (i + run < n && pattern.charAt(i + run) == c) {
                run++;
            }
            switch (c) {
                case 'y':
                    builder.appendPattern(run == 2 ? "uu" : run == 1 ? "u" : "uuuu");
                    break;
                case 'M':
                    builder.appendPattern(repeat('M', Math.min(run, 4)));
                    break;
                case 'd':
                    builder.appendPattern(run >= 4 ? "EEEE" : run == 3 ? "EEE" : repeat('d', run));
                    break;
                case 'H':
                case 'h':
                case 'm':
                case 's':
                    builder.appendPattern(repeat(c, Math.min(run, 2)));
                    break;
                case 'f':
                case 'F':
                case 'S':
                    builder.appendPattern(repeat('S', Math.min(run, 9)));
                    break;
                case 't':
                    builder.appendPattern("a");
                    break;
                case 'z':
                    builder.appendPattern(run >= 3 ? "xxx" : "x");
                    break;
                case 'K':
                    builder.appendPattern("XXX");
                    break;
                default:
                    builder.appendLiteral(repeat(c, run));
                    break;
            }
            i += run;
        }
        return builder.toFormatter(locale == null ? Locale.getDefault() : locale);
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    private ZonedDateTime zoned() {
        return value.atZone(timeZone.toZoneId());
    }

    /** Formats the value with a pattern (see the class comment). */
    public String format(String pattern) {
        return format(pattern, Locale.getDefault());
    }

    /** Formats the value with a pattern, in UTC when toUtc is set. */
    public String format(String pattern, boolean toUtc) {
        return toUtc ? toGmt().format(pattern) : format(pattern);
    }

    /** Formats the value with a pattern and the month and day names of the locale. */
    public String format(String pattern, Locale locale) {
        return toFormatter(pattern, locale).format(zoned());
    }

    /** The same point in time on the UTC wall clock. */
    public DateValue toGmt() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        DateValue result = new DateValue(LocalDateTime.ofInstant(zoned().toInstant(), ZoneOffset.UTC), utc);
        result.kind = kind;
        return result;
    }

    public void addYears(int years) {
        value = value.plusYears(years);
    }

    public void addMonths(int months) {
        value = value.plusMonths(months);
    }

    public void addDays(int days) {
        value = value.plusDays(days);
    }

    public void addHours(int hours) {
        value = value.plusHours(hours);
    }

    public void addMinutes(int minutes) {
        value = value.plusMinutes(minutes);
    }

    public void addSeconds(int seconds) {
        value = value.plusSeconds(seconds);
    }

    /**
     * Counts the unit boundaries from start to this value: unit 0 days, 1 hours, 2 minutes,
     * 3 seconds, 4 milliseconds.
     */
    public long difference(DateValue start, int unit) {
        ChronoUnit u;
        switch (unit) {
            case 0:
                u = ChronoUnit.DAYS;
                break;
            case 1:
                u = ChronoUnit.HOURS;
                break;
            case 2:
                u = ChronoUnit.MINUTES;
                break;
            case 3:
                u = ChronoUnit.SECONDS;
                break;
            case 4:
                u = ChronoUnit.MILLIS;
                break;
            default:
                throw new IllegalArgumentException("Unknown date unit " + unit);
        }
        return u.between(start.value.truncatedTo(u), value.truncatedTo(u));
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonth() {
        return value.getMonthValue();
    }

    public int getDay() {
        return value.getDayOfMonth();
    }

    public int getHour() {
        return value.getHour();
    }

    public int getMinute() {
        return value.getMinute();
    }

    public int getSecond() {
        return value.getSecond();
    }

    public int getMillisecond() {
        return value.getNano() / 1000000;
    }

    /** 0 for Sunday up to 6 for Saturday. */
    public int getDayOfWeek() {
        return value.getDayOfWeek().getValue() % 7;
    }

    public int getDayOfYear() {
        return value.getDayOfYear();
    }

    /** The number of the last day of this value's month. */
    public int getLastDayOfMonth() {
        return value.toLocalDate().lengthOfMonth();
    }

    /** 100 ns units from 0001-01-01 00:00 of the wall clock. */
    public long getTicks() {
        return EPOCH_TICKS + value.toEpochSecond(ZoneOffset.UTC) * 10000000L + value.getNano() / 100;
    }

    /** Milliseconds since 1970-01-01 00:00 UTC. */
    public long getTime() {
        return zoned().toInstant().toEpochMilli();
    }

    public Date toDate() {
        return new Date(getTime());
    }

    public Timestamp toTimestamp() {
        Timestamp result = new Timestamp(getTime());
        result.setNanos(value.getNano());
        return result;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Moves the value to another time zone, keeping the point in time.
     */
    public void setTimeZone(TimeZone zone) {
        value = LocalDateTime.ofInstant(zoned().toInstant(), zone.toZoneId());
        timeZone = zone;
    }

    public TimeZone getLocalTimeZone() {
        return TimeZone.getDefault();
    }

    @Override
    public int compareTo(DateValue other) {
        return zoned().toInstant().compareTo(other.zoned().toInstant());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DateValue && compareTo((DateValue) other) == 0;
    }

    @Override
    public int hashCode() {
        return zoned().toInstant().hashCode();
    }

    @Override
    public Object clone() {
        DateValue copy = new DateValue(value, timeZone);
        copy.kind = kind;
        return copy;
    }

    @Override
    public String toString() {
        switch (kind) {
            case KIND_DATE:
                return format("yyyy-MM-dd");
            case KIND_TIME:
                return format(value.getNano() == 0 ? "HH:mm:ss" : "HH:mm:ss.fff");
            default:
                return format(value.getNano() == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.fff");
        }
    }
}
