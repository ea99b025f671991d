package ObroVo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The arithmetic and comparisons of the query engine. Exact numbers (integral and decimal) stay
 * exact: integral operands give a long, decimal ones a BigDecimal; a double or float operand makes
 * the result a double. Divisions of exact numbers keep the scale of the bind context (16 digits
 * without one).
 */
public final class Arithmetic {
    /**
     * The kinds of Java objects that values hold, by code.
     */
    public enum TypeKind {
        NULL(0), BYTE(1), SHORT(2), INTEGER(3), INTEGRAL_1(4), INTEGRAL_2(5), INTEGRAL_3(6), INTEGRAL_5(7),
        DECIMAL(8), DOUBLE(9), FLOAT(10), BOOLEAN(11), TEXT(12), DATETIME(13), BINARY(14), OTHER(15);

        private final int code;

        TypeKind(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * The kind of an object: INTEGRAL_1 is a long, INTEGRAL_2 a BigInteger, INTEGRAL_3 an
         * AtomicInteger and INTEGRAL_5 an AtomicLong.
         */
        public static TypeKind of(Object v) {
            if (v == null) {
                return NULL;
            }
            if (v instanceof Byte) {
                return BYTE;
            }
            if (v instanceof Short) {
                return SHORT;
            }
            if (v instanceof Integer) {
                return INTEGER;
            }
            if (v instanceof Long) {
                return INTEGRAL_1;
            }
            if (v instanceof BigInteger) {
                return INTEGRAL_2;
            }
            if (v instanceof AtomicInteger) {
                return INTEGRAL_3;
            }
            if (v instanceof AtomicLong) {
                return INTEGRAL_5;
            }
            if (v instanceof BigDecimal) {
                return DECIMAL;
            }
            if (v instanceof Double) {
                return DOUBLE;
            }
            if (v instanceof Float) {
                return FLOAT;
            }
            if (v instanceof Boolean) {
                return BOOLEAN;
            }
            if (v instanceof String) {
                return TEXT;
            }
            if (v instanceof DateValue || v instanceof java.util.Date) {
                return DATETIME;
            }
            if (v instanceof byte[]) {
                return BINARY;
            }
            return OTHER;
        }
    }

    private Arithmetic() {
    }

    public static boolean isIntegral(Object v) {
        return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte || v instanceof BigInteger
                || v instanceof AtomicInteger || v instanceof AtomicLong;
    }

    private static boolean isFloating(Object v) {
        return v instanceof Double || v instanceof Float;
    }

    public static int sqlTypeOf(Object v) {
        switch (TypeKind.of(v)) {
            case NULL:
                return Types.NULL;
            case BYTE:
                return Types.TINYINT;
            case SHORT:
                return Types.SMALLINT;
            case INTEGER:
            case INTEGRAL_3:
                return Types.INTEGER;
            case INTEGRAL_1:
            case INTEGRAL_5:
                return Types.BIGINT;
            case INTEGRAL_2:
            case DECIMAL:
                return Types.DECIMAL;
            case DOUBLE:
                return Types.DOUBLE;
            case FLOAT:
                return Types.REAL;
            case BOOLEAN:
                return Types.BOOLEAN;
            case DATETIME:
                return Types.TIMESTAMP;
            case BINARY:
                return Types.VARBINARY;
            case TEXT:
                return Types.VARCHAR;
            default:
                return Types.OTHER;
        }
    }

    public static BigDecimal toDecimal(Object v) {
        if (v instanceof Value) {
            v = ((Value) v).getObject();
        }
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof BigInteger) {
            return new BigDecimal((BigInteger) v);
        }
        if (isIntegral(v)) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(((Number) v).doubleValue());
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(String.valueOf(v).trim());
    }

    public static long toLong(Object v) {
        BigDecimal d = toDecimal(v);
        return d == null ? 0L : d.longValue();
    }

    public static double toDouble(Object v) {
        if (v instanceof Value) {
            v = ((Value) v).getObject();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        BigDecimal d = toDecimal(v);
        return d == null ? 0d : d.doubleValue();
    }

    private static Long timeOf(Object v) {
        if (v instanceof DateValue) {
            return ((DateValue) v).getTime();
        }
        if (v instanceof java.util.Date) {
            return ((java.util.Date) v).getTime();
        }
        if (v instanceof String) {
            try {
                return DateValue.parse((String) v).getTime();
            } catch (RuntimeException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Compares two values that are not null: numbers numerically (numeric text too), dates by time,
     * booleans as booleans and anything else as text without regard to case.
     */
    public static int compare(Object a, Object b) {
        if (a instanceof Value) {
            a = ((Value) a).getObject();
        }
        if (b instanceof Value) {
            b = ((Value) b).getObject();
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                if (isFloating(a) || isFloating(b)) {
                    return Double.compare(toDouble(a), toDouble(b));
                }
                return toDecimal(a).compareTo(toDecimal(b));
            } catch (NumberFormatException ex) {
                // text that is no number compares as text
            }
        }
        if (a instanceof DateValue || a instanceof java.util.Date || b instanceof DateValue || b instanceof java.util.Date) {
            Long x = timeOf(a);
            Long y = timeOf(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    /**
     * A text that is the same for values that compare equal.
     */
    public static String key(Object v) {
        if (v == null) {
            return "\u0000";
        }
        if (v instanceof Number && !(isFloating(v) && (Double.isNaN(((Number) v).doubleValue()) || Double.isInfinite(((Number) v).doubleValue())))) {
            return "n:" + toDecimal(v).stripTrailingZeros().toPlainString();
        }
        Long time = v instanceof DateValue || v instanceof java.util.Date ? timeOf(v) : null;
        if (time != null) {
            return "d:" + time;
        }
        if (v instanceof Boolean) {
            return "b:" + v;
        }
        return "s:" + String.valueOf(v).toLowerCase();
    }

    /**
     * The sum of the values that are not null, or null when there is none.
     */
    public static Object sum(Object[] values) {
        Object total = null;
        for (Object v : values) {
            if (v != null) {
                total = total == null ? normalize(v) : plus(total, v, null);
            }
        }
        return total;
    }

    private static Object normalize(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte || v instanceof AtomicInteger || v instanceof AtomicLong) {
            return Long.valueOf(((Number) v).longValue());
        }
        if (v instanceof BigInteger) {
            return new BigDecimal((BigInteger) v);
        }
        if (v instanceof Float) {
            return Double.valueOf(((Float) v).doubleValue());
        }
        if (v instanceof String) {
            return toDecimal(v);
        }
        return v;
    }

    private static Object plus(Object a, Object b, BindContext context) {
        if (isFloating(a) || isFloating(b)) {
            return toDouble(a) + toDouble(b);
        }
        if ((a instanceof Long || isIntegral(a)) && isIntegral(b) && !(a instanceof BigInteger) && !(b instanceof BigInteger)) {
            long x = ((Number) a).longValue();
            long y = ((Number) b).longValue();
            long r = x + y;
            if (((x ^ r) & (y ^ r)) < 0) {
                return BigDecimal.valueOf(x).add(BigDecimal.valueOf(y));
            }
            return r;
        }
        return toDecimal(a).add(toDecimal(b));
    }

    private static Object minus(Object a, Object b) {
        if (isFloating(a) || isFloating(b)) {
            return toDouble(a) - toDouble(b);
        }
        return toDecimal(a).subtract(toDecimal(b));
    }

    private static Object divide(Object a, long count, int scale) {
        if (isFloating(a)) {
            return toDouble(a) / count;
        }
        return toDecimal(a).divide(BigDecimal.valueOf(count), scale, RoundingMode.HALF_UP);
    }

    /**
     * The average of the values that are not null: exact for exact values, a double otherwise; null
     * when there is none.
     */
    public static Object average(Object[] values) {
        long count = 0;
        for (Object v : values) {
            if (v != null) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        Object total = sum(values);
        if (total instanceof BigDecimal) {
            return ((BigDecimal) total).divide(BigDecimal.valueOf(count), MathContext.DECIMAL64);
        }
        return Double.valueOf(toDouble(total) / count);
    }

    /**
     * The variance of the values that are not null (sample or population); null when there are too
     * few values.
     */
    public static Double variance(Object[] values, boolean sample) {
        long count = 0;
        double mean = 0;
        double m2 = 0;
        for (Object v : values) {
            if (v == null) {
                continue;
            }
            double x = toDouble(v);
            count++;
            double delta = x - mean;
            mean += delta / count;
            m2 += delta * (x - mean);
        }
        long divisor = sample ? count - 1 : count;
        return divisor <= 0 ? null : Double.valueOf(m2 / divisor);
    }


    public static Value add(Value a, Value b, BindContext context) {
        if (a == null || a.isNull() || b == null || b.isNull()) {
            return new Value();
        }
        return new Value(plus(normalize(a.getObject()), b.getObject(), context));
    }

    public static Value subtract(Value a, Value b, BindContext context) {
        if (a == null || a.isNull() || b == null || b.isNull()) {
            return new Value();
        }
        return new Value(minus(normalize(a.getObject()), normalize(b.getObject())));
    }

    public static Value divideBy(Value a, long count) {
        if (a == null || a.isNull() || count == 0) {
            return new Value();
        }
        return new Value(divide(normalize(a.getObject()), count, 16));
    }

    /**
     * The value of the state plus the value.
     */
    public static Value addToState(AggregateState state, Value value, BindContext context) {
        if (state.isNull()) {
            return new Value(normalize(value.getObject()));
        }
        if (value == null || value.isNull()) {
            return new Value(state.getObject());
        }
        return new Value(plus(normalize(state.getObject()), value.getObject(), context));
    }

    /**
     * The value of the state divided by the count; NULL for a count of zero.
     */
    public static Value divideState(AggregateState state, long count) {
        if (state == null || state.isNull() || count <= 0) {
            return new Value();
        }
        return new Value(divide(normalize(state.getObject()), count, 16));
    }
}
