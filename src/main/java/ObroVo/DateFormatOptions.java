package ObroVo;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * How a connection writes and reads date, time and boolean values as text: the formats (patterns
 * as in DateValue), the time zone, whether values are in GMT, and what happens to text that is
 * not a valid value. A connection keeps one set for the client side (Mode.Client) and one for
 * the values the data source sends (Mode.Server).
 */
public class DateFormatOptions {
    public enum Mode {
        Client,
        Server
    }

    /** Makes the options of a connection, with the default formats. */
    public static final Factory factory = new Factory();

    /** Writes a number as a plain integer. */
    public static final IntegerFormat integerFormat = new IntegerFormat();

    private String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    private String dateFormat = "yyyy-MM-dd";
    private String timeFormat = "HH:mm:ss";
    private String[] preferredDateFormats = new String[0];
    private TimeZone timeZone = TimeZone.getDefault();
    private Mode mode = Mode.Client;
    private boolean useGmt;
    private boolean reportsGmt;
    private boolean convertToGmt;
    private boolean booleanAsBit;
    private boolean lenient;
    private boolean replaceInvalidDatesWithNull;
    private boolean replaceInvalidTypesWithNull;
    private int timestampScale = 3;
    private String emptyDateValue;

    protected DateFormatOptions() {
    }

    /**
     * Returns the time zone of a name; "Current" (or no name) is the local time zone.
     */
    public static TimeZone findTimeZone(String name) {
        if (name == null || name.trim().length() == 0 || name.equalsIgnoreCase("Current") || name.equalsIgnoreCase("Local")) {
            return TimeZone.getDefault();
        }
        String id = name.trim();
        if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(id) && !id.startsWith("GMT") && !id.startsWith("UTC")) {
            throw new IllegalArgumentException("Unknown time zone '" + name + "'.");
        }
        return TimeZone.getTimeZone(id);
    }

    /** The DateValue of a LocalDateTime, on the local wall clock. */
    public static DateValue fromLocalDateTime(LocalDateTime value) {
        return value == null ? null : new DateValue(Timestamp.valueOf(value));
    }

    public void setDateTimeFormat(String format) {
        this.dateTimeFormat = format;
    }

    public void setDateFormat(String format) {
        this.dateFormat = format;
    }

    public void setTimeFormat(String format) {
        this.timeFormat = format;
    }

    /** Further formats that parse tries for dates; empty entries are skipped. */
    public void setPreferredDateFormats(String[] formats) {
        List<String> list = new ArrayList<String>();
        if (formats != null) {
            for (String f : formats) {
                if (f != null && f.trim().length() > 0) {
                    list.add(f.trim());
                }
            }
        }
        this.preferredDateFormats = list.toArray(new String[list.size()]);
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Dates are written and read in GMT. */
    public void setUseGmt(boolean useGmt) {
        this.useGmt = useGmt;
    }

    /** The data source reports times without a zone in GMT (read in Server mode). */
    public void setReportsGmt(boolean reportsGmt) {
        this.reportsGmt = reportsGmt;
    }

    /** Date-times are converted to GMT before they are written. */
    public void setConvertToGmt(boolean convertToGmt) {
        this.convertToGmt = convertToGmt;
    }

    /** Booleans are written as 1 and 0. */
    public void setBooleanAsBit(Boolean booleanAsBit) {
        this.booleanAsBit = booleanAsBit != null && booleanAsBit.booleanValue();
    }

    /** Text that matches no format is still read as an ISO date. */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void setReplaceInvalidDatesWithNull(boolean replace) {
        this.replaceInvalidDatesWithNull = replace;
    }

    public void setReplaceInvalidTypesWithNull(boolean replace) {
        this.replaceInvalidTypesWithNull = replace;
    }

    /** The digits of the second's fraction that converted timestamps keep. */
    public void setTimestampScale(int scale) {
        this.timestampScale = scale;
    }

    /** The text an empty date stands for; null reads an empty date as null. */
    public void setEmptyDateValue(String value) {
        this.emptyDateValue = value;
    }

    /**
     * Writes a value as text: dates, times and timestamps with their formats, booleans as
     * true/false (1/0 with BooleanAsBit), anything else with toString.
     */
    public String format(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof LocalDateTime) {
            value = fromLocalDateTime((LocalDateTime) value);
        }
        if (value instanceof Boolean) {
            boolean b = ((Boolean) value).booleanValue();
            return booleanAsBit ? (b ? "1" : "0") : (b ? "true" : "false");
        }
        if (value instanceof TimeValue) {
            return value.toString();
        }
        if (value instanceof Date) {
            DateValue d = new DateValue((Date) value);
            d.setKind(value instanceof java.sql.Date ? 1 : value instanceof Time ? 2 : 0);
            value = d;
        }
        if (value instanceof DateValue) {
            DateValue d = (DateValue) value;
            switch (d.getKind()) {
                case 1:
                    return d.format(dateFormat);
                case 2:
                    return d.format(timeFormat);
                default:
                    if (useGmt || convertToGmt) {
                        d = d.toGmt();
                    } else if (!timeZone.hasSameRules(d.getTimeZone())) {
                        d = (DateValue) d.clone();
                        d.setTimeZone(timeZone);
                    }
                    return d.format(dateTimeFormat);
            }
        }
        return value.toString();
    }

    /**
     * Reads the date in text.substring(offset, offset + length) (to the end for a length below
     * 1): with the date-time, date and time formats and the preferred formats, then, when
     * lenient, as an ISO date. Empty text gives the empty date value. Returns null for text that
     * is not a date when ReplaceInvalidDatesWithNull is set.
     */
    public Object parse(String text, int offset, int length) throws ConnectorException2 {
        if (text == null) {
            return null;
        }
        int end = length < 1 || offset + length > text.length() ? text.length() : offset + length;
        String s = text.substring(Math.min(offset, end), end).trim();
        if (s.length() == 0) {
            if (emptyDateValue == null) {
                return null;
            }
            s = emptyDateValue;
        }
        TimeZone zone = useGmt || (mode == Mode.Server && reportsGmt) ? TimeZone.getTimeZone("UTC") : timeZone;
        List<String> formats = new ArrayList<String>();
        formats.add(dateTimeFormat);
        formats.add(dateFormat);
        formats.add(timeFormat);
        formats.addAll(Arrays.asList(preferredDateFormats));
        for (int i = 0; i < formats.size(); i++) {
            String f = formats.get(i);
            if (f == null) {
                continue;
            }
            try {
                DateValue v = DateValue.parse(s, f, zone);
                v.setKind(i == 1 ? 1 : i == 2 ? 2 : 0);
                return v;
            } catch (RuntimeException e) {
                // try the next format
            }
        }
        if (lenient) {
            try {
                return DateValue.parse(s, zone.hasSameRules(TimeZone.getTimeZone("UTC")), true);
            } catch (RuntimeException e) {
                // reported below
            }
        }
        if (replaceInvalidDatesWithNull) {
            return null;
        }
        throw new ConnectorException2("DateFormat", "The value '" + s + "' is not a valid date.");
    }

    /**
     * Converts a value to the Java type of a java.sql.Types code: text is parsed, dates go
     * through parse and timestamps keep timestampScale fraction digits; a scale above 0 rounds
     * decimals. Text that is not a value of the type gives null with ReplaceInvalidTypesWithNull
     * and an error otherwise.
     */
    public Object convert(Object value, int sqlType, int scale) throws ConnectorException2 {
        if (value == null || !(value instanceof String)) {
            return value;
        }
        String s = ((String) value).trim();
        try {
            switch (sqlType) {
                case Types.BIT:
                case Types.BOOLEAN:
                    if (s.equals("1") || s.equalsIgnoreCase("true")) {
                        return Boolean.TRUE;
                    }
                    if (s.equals("0") || s.equalsIgnoreCase("false")) {
                        return Boolean.FALSE;
                    }
                    throw new NumberFormatException(s);
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                    return Integer.valueOf(s);
                case Types.BIGINT:
                    return Long.valueOf(s);
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    return Double.valueOf(s);
                case Types.NUMERIC:
                case Types.DECIMAL:
                    BigDecimal d = new BigDecimal(s);
                    return scale > 0 ? d.setScale(scale, java.math.RoundingMode.HALF_UP) : d;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    Object date = parse(s, 0, 0);
                    if (date instanceof DateValue) {
                        DateValue v = (DateValue) date;
                        v.setKind(sqlType == Types.DATE ? DateValue.KIND_DATE : sqlType == Types.TIME ? DateValue.KIND_TIME : DateValue.KIND_TIMESTAMP);
                        if (sqlType == Types.TIMESTAMP && timestampScale >= 0 && timestampScale < 9) {
                            Timestamp ts = v.toTimestamp();
                            long unit = (long) Math.pow(10, 9 - timestampScale);
                            ts.setNanos((int) (ts.getNanos() / unit * unit));
                            DateValue rounded = new DateValue(ts);
                            rounded.setKind(DateValue.KIND_TIMESTAMP);
                            return rounded;
                        }
                    }
                    return date;
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            if (replaceInvalidTypesWithNull) {
                return null;
            }
            throw new ConnectorException2("DateFormat", "The value '" + s + "' cannot be converted to the type " + ColumnTypeMapper.getTypeName(sqlType) + ".");
        }
    }

    /** Makes DateFormatOptions. */
    public static class Factory {
        public DateFormatOptions create() {
            return new DateFormatOptions();
        }
    }

    /** Writes a number as a plain integer, such as "38". */
    public static class IntegerFormat {
        public String format(Object number) {
            if (number instanceof Number) {
                return Long.toString(((Number) number).longValue());
            }
            return number == null ? null : number.toString();
        }
    }
}
