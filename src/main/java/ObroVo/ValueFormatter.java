package ObroVo;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Converts the argument values of the engine's functions (strings, numbers, booleans, dates,
 * binary data) to the type a function needs. A null value gives the default; a value that
 * cannot be read as the type fails with a ConnectorException2.
 */
public class ValueFormatter {

    /**
     * The value as text: numbers without exponent, dates in the form of DateValue.
     */
    public static String asString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        if (value instanceof Date) {
            return new DateValue((Date) value).toString();
        }
        return String.valueOf(value);
    }

    public static int toInt(Object value, int defaultValue) throws ConnectorException2 {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        Number n = toNumber(value, "INTEGER");
        return n == null ? defaultValue : n.intValue();
    }

    public static long toLong(Object value, long defaultValue) throws ConnectorException2 {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Number n = toNumber(value, "BIGINT");
        return n == null ? defaultValue : n.longValue();
    }

    public static short toShort(Object value, short defaultValue) throws ConnectorException2 {
        if (value instanceof Number) {
            return ((Number) value).shortValue();
        }
        Number n = toNumber(value, "SMALLINT");
        return n == null ? defaultValue : n.shortValue();
    }

    public static float toFloat(Object value, float defaultValue) throws ConnectorException2 {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        Number n = toNumber(value, "REAL");
        return n == null ? defaultValue : n.floatValue();
    }

    public static double toDouble(Object value, double defaultValue) throws ConnectorException2 {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Number n = toNumber(value, "DOUBLE");
        return n == null ? defaultValue : n.doubleValue();
    }

    /**
     * The value as a date. A DateValue is copied, so the caller may change the result.
     */
    public static DateValue toDate(Object value, DateValue defaultValue) throws ConnectorException2 {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof DateValue) {
            return (DateValue) ((DateValue) value).clone();
        }
        if (value instanceof Date) {
            return new DateValue((Date) value);
        }
        String text = asString(value, "").trim();
        if (text.length() == 0) {
            return defaultValue;
        }
        try {
            return DateValue.parse(text);
        } catch (RuntimeException e) {
            throw invalid(value, "DATETIME");
        }
    }

    /**
     * Reads a number from a boolean or from text; null for null or blank text.
     */
    private static Number toNumber(Object value, String type) throws ConnectorException2 {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        if (value instanceof DateValue || value instanceof Date || value instanceof byte[]) {
            throw invalid(value, type);
        }
        String text = asString(value, "").trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw invalid(value, type);
        }
    }

    private static ConnectorException2 invalid(Object value, String type) {
        return ProtocolMessages.formatException("Function", ProtocolMessages.format(
                "It doesn't support to convert the '{0}' to '{1}'.", new Object[] { asString(value, ""), type }), new Object[0]);
    }
}
