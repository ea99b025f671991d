package ObroVo;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * A typed value held by the SQL model: the value of a literal or the value bound to a
 * statement parameter. The kind (DataType) says how the value is read, the SQL type
 * (java.sql.Types) is the one the value was bound with or the usual one for its kind, and the
 * date formats, when given, are used to render date and time values as text.
 */
public final class BoundParameter {

    private static final BoundParameter EMPTY = new BoundParameter(DataType.NULL, null);

    private final DataType dataType;

    private final Object value;

    private final int sqlType;

    private final ParameterValues formats;

    private final ColumnTypeInfo typeInfo;

    /**
     * A value of the given kind; a text literal is kept as the text.
     */
    public BoundParameter(DataType dataType, Object value) {
        this.dataType = dataType == null ? DataType.NULL : dataType;
        this.value = value;
        this.sqlType = defaultSqlType(this.dataType, value);
        this.formats = null;
        this.typeInfo = null;
    }

    /**
     * A value bound with a JDBC type; dates are formatted with the given formats.
     */
    public BoundParameter(int sqlType, Object value, ParameterValues formats) {
        this.dataType = value == null ? DataType.NULL : kindOf(sqlType, value);
        this.value = value;
        this.sqlType = (sqlType == Types.OTHER || sqlType == Types.JAVA_OBJECT || sqlType == Types.NULL)
                ? defaultSqlType(this.dataType, value) : sqlType;
        this.formats = formats;
        this.typeInfo = null;
    }

    /**
     * A value bound with a JDBC type and the size, precision and scale it was declared with.
     */
    public BoundParameter(int sqlType, Object value, ParameterValues formats, ColumnTypeInfo typeInfo) {
        this.dataType = value == null ? DataType.NULL : kindOf(sqlType, value);
        this.value = value;
        this.sqlType = (sqlType == Types.OTHER || sqlType == Types.JAVA_OBJECT || sqlType == Types.NULL)
                ? defaultSqlType(this.dataType, value) : sqlType;
        this.formats = formats;
        this.typeInfo = typeInfo;
    }

    /**
     * The declared type of a bound parameter, or null when it was bound without one.
     */
    public ColumnTypeInfo getTypeInfo() {
        return this.typeInfo;
    }

    /**
     * The NULL value, shared by every node without a value.
     */
    public static BoundParameter empty() {
        return EMPTY;
    }

    /**
     * Formats any value the way a bound value of its class is formatted.
     */
    public static String format(Object value, String defaultValue, ParameterValues formats, Locale locale) {
        return new BoundParameter(Types.OTHER, value, formats).format(defaultValue, locale);
    }

    public DataType getDataType() {
        return this.dataType;
    }

    public int getSqlType() {
        return this.sqlType;
    }

    public Object getValue() {
        return this.value;
    }

    private boolean isNull() {
        return this.dataType == DataType.NULL || this.value == null;
    }

    /**
     * The value as text: text values as they are, others formatted; the default for NULL.
     */
    public String getString(String defaultValue) {
        if (isNull()) {
            return defaultValue;
        }
        if (this.value instanceof String) {
            return (String) this.value;
        }
        return format(defaultValue, Locale.US);
    }

    public String format(String defaultValue) {
        return format(defaultValue, Locale.US);
    }

    /**
     * The value formatted for the locale: dates with the date formats (timestamp, date or time
     * format by the kind of the date, "yyyy-MM-dd HH:mm:ss" when none is given), binary values
     * as hex digits.
     */
    public String format(String defaultValue, Locale locale) {
        if (isNull()) {
            return defaultValue;
        }
        if (this.value instanceof String) {
            return (String) this.value;
        }
        if (this.value instanceof DateValue) {
            return ((DateValue) this.value).format(datePattern(((DateValue) this.value).getKind()));
        }
        if (this.value instanceof java.util.Date) {
            int kind = this.value instanceof java.sql.Time || this.sqlType == Types.TIME ? 2
                    : this.value instanceof java.sql.Date || this.sqlType == Types.DATE ? 1 : 0;
            return new SimpleDateFormat(datePattern(kind), locale == null ? Locale.US : locale).format((java.util.Date) this.value);
        }
        if (this.value instanceof LocalDateTime) {
            return DateTimeFormatter.ofPattern(datePattern(0)).format((LocalDateTime) this.value);
        }
        if (this.value instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) this.value) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        }
        return this.value.toString();
    }

    /**
     * The pattern for a date of the kind: 0 timestamp, 1 date, 2 time.
     */
    private String datePattern(int kind) {
        String pattern = null;
        if (this.formats != null) {
            pattern = kind == 1 ? this.formats.dateFormat : kind == 2 ? this.formats.timeFormat : this.formats.timestampFormat;
        }
        return pattern == null || pattern.length() == 0 ? "yyyy-MM-dd HH:mm:ss" : pattern;
    }

    public boolean asBoolean(boolean defaultValue) {
        if (isNull()) {
            return defaultValue;
        }
        if (this.value instanceof Boolean) {
            return ((Boolean) this.value).booleanValue();
        }
        if (this.value instanceof Number) {
            return ((Number) this.value).doubleValue() != 0;
        }
        String text = this.value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return false;
        }
        return defaultValue;
    }

    public double asDouble(double defaultValue) {
        if (isNull()) {
            return defaultValue;
        }
        if (this.value instanceof Number) {
            return ((Number) this.value).doubleValue();
        }
        if (this.value instanceof Boolean) {
            return ((Boolean) this.value).booleanValue() ? 1 : 0;
        }
        try {
            return Double.parseDouble(this.value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int getIntValue(int defaultValue) {
        if (isNull()) {
            return defaultValue;
        }
        if (this.value instanceof Number) {
            return ((Number) this.value).intValue();
        }
        if (this.value instanceof Boolean) {
            return ((Boolean) this.value).booleanValue() ? 1 : 0;
        }
        try {
            return new BigDecimal(this.value.toString().trim()).intValue();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The value as a date: dates as they are, text parsed; the default when it is no date.
     */
    public DateValue asDate(DateValue defaultValue) {
        if (isNull()) {
            return defaultValue;
        }
        if (this.value instanceof DateValue) {
            return (DateValue) this.value;
        }
        if (this.value instanceof java.util.Date) {
            return new DateValue((java.util.Date) this.value);
        }
        try {
            return DateValue.parse(this.value.toString());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return getString("NULL");
    }

    /**
     * The kind of a value bound with a JDBC type; a type that says nothing goes by the value.
     */
    private static DataType kindOf(int sqlType, Object value) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return DataType.NUMBER;
            case Types.BIT:
            case Types.BOOLEAN:
                return DataType.BOOLEAN;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.DATETIME;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return DataType.BINARY;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return DataType.STRING;
            default:
                return kindOf(value);
        }
    }

    private static DataType kindOf(Object value) {
        if (value instanceof Number) {
            return DataType.NUMBER;
        }
        if (value instanceof Boolean) {
            return DataType.BOOLEAN;
        }
        if (value instanceof java.util.Date || value instanceof DateValue) {
            return DataType.DATETIME;
        }
        if (value instanceof byte[] || value instanceof InputStream) {
            return DataType.BINARY;
        }
        return DataType.STRING;
    }

    /**
     * The usual JDBC type of a value of the given kind.
     */
    private static int defaultSqlType(DataType dataType, Object value) {
        switch (dataType) {
            case NUMBER:
                if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    return Types.INTEGER;
                }
                if (value instanceof Long || value instanceof BigInteger) {
                    return Types.BIGINT;
                }
                if (value instanceof BigDecimal) {
                    return Types.DECIMAL;
                }
                return Types.DOUBLE;
            case BOOLEAN:
                return Types.BOOLEAN;
            case DATETIME:
                return Types.TIMESTAMP;
            case BINARY:
                return Types.VARBINARY;
            case STRING:
                return Types.VARCHAR;
            default:
                return Types.NULL;
        }
    }
}
