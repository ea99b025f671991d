/*
 * A value together with its SQL type (a java.sql.Types code) and whether it is to be read as
 * SQL NULL.
 */
package ObroVo;

public class TypedValue {
    private final Object value;
    private final int sqlType;
    private final boolean isNull;

    public TypedValue(Object value, int sqlType, boolean isNull) {
        this.value = value;
        this.sqlType = sqlType;
        this.isNull = isNull;
    }

    public Object getValue() {
        return this.isNull ? null : this.value;
    }

    public int getSqlType() {
        return this.sqlType;
    }

    public boolean isNull() {
        return this.isNull || this.value == null;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
