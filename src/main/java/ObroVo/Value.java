package ObroVo;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A value as the query engine computes with it: the Java object (null for NULL) and its JDBC
 * type. Values compare by value (numbers numerically, dates by time, text without regard to case
 * unless the context says otherwise); equal values have the same hash code.
 */
public class Value {
    protected Object value;
    protected int sqlType;

    public Value() {
        this(null, Types.NULL);
    }

    public Value(Object value) {
        this(value, Arithmetic.sqlTypeOf(value));
    }

    public Value(Object value, int sqlType) {
        this.value = value instanceof Value ? ((Value) value).getObject() : value;
        this.sqlType = sqlType;
    }

    public Object getObject() {
        return value;
    }

    /**
     * What the value holds; for a row value the map of its columns.
     */
    public Object getContent() {
        return value;
    }

    public int getSqlType() {
        return sqlType;
    }

    public boolean isNull() {
        return value == null;
    }

    /**
     * The code of the kind of the Java object (see Arithmetic.TypeKind).
     */
    public int getKindCode() {
        return Arithmetic.TypeKind.of(value).getCode();
    }

    /**
     * The kind of the value in the SQL model.
     */
    public DataType getDataType() {
        if (value == null) {
            return DataType.NULL;
        }
        if (value instanceof Number) {
            return DataType.NUMBER;
        }
        if (value instanceof Boolean) {
            return DataType.BOOLEAN;
        }
        if (value instanceof DateValue || value instanceof java.util.Date) {
            return DataType.DATETIME;
        }
        if (value instanceof byte[]) {
            return DataType.BINARY;
        }
        return DataType.STRING;
    }

    /**
     * Compares with another value; NULL sorts first.
     */
    public int compareTo(Value other, BindContext context) {
        Object that = other == null ? null : other.getObject();
        if (value == null || that == null) {
            return value == that ? 0 : (value == null ? -1 : 1);
        }
        return context == null ? Arithmetic.compare(value, that) : context.compare(value, that);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Value)) {
            return false;
        }
        return Arithmetic.key(value).equals(Arithmetic.key(((Value) other).getObject()));
    }

    @Override
    public int hashCode() {
        return Arithmetic.key(value).hashCode();
    }

    @Override
    public String toString() {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }
}
