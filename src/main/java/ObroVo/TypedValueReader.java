package ObroVo;

import java.math.BigDecimal;

/**
 * Reads and writes the values that an expression works with: convert turns a value (usually text
 * from a source) into the Java object of a JDBC type, toValue writes a value as text, and the
 * boolean and decimal readers give a default for what they cannot read.
 */
public abstract class TypedValueReader {
    /**
     * The value as the Java object of the JDBC type; formats, when given, read dates instead of the
     * reader's own formats.
     */
    public abstract Object convert(Object value, int sqlType, int scale, DateFormatOptions formats) throws Exception;

    /**
     * The value as text.
     */
    public abstract String toValue(Object value);

    /**
     * Reads a boolean: booleans as they are, numbers as not zero, the texts true/false, yes/no,
     * on/off and numbers; the default for NULL and anything else.
     */
    public boolean toBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = String.valueOf(value).trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off")) {
            return false;
        }
        BigDecimal number = toDecimal(s, null);
        return number == null ? defaultValue : number.signum() != 0;
    }

    /**
     * True when the value reads as the boolean true.
     */
    public boolean isTrue(Object value, boolean defaultValue) {
        return toBoolean(value, defaultValue);
    }

    /**
     * Reads a decimal number from text; the default when the text is no number.
     */
    public BigDecimal toDecimal(String text, BigDecimal defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
