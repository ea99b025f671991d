package ObroVo;

/**
 * The value of a field of a row as text, with the name of its type and of its column. getType is
 * the JDBC type of the type name and getScale the scale written in it (decimal(10,2) has scale 2);
 * getRaw is the value as an object of that type when one was set, else the text.
 */
public class FieldValue implements Cloneable {
    private final String text;
    private final String typeName;
    private final String columnName;
    private Object raw;

    public FieldValue(String text, String typeName, String columnName) {
        this.text = text;
        this.typeName = typeName;
        this.columnName = columnName;
    }

    public String getText() {
        return text;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getType() {
        if (typeName == null || typeName.isEmpty()) {
            return java.sql.Types.VARCHAR;
        }
        int paren = typeName.indexOf('(');
        return ColumnTypeMapper.toSqlType(paren > 0 ? typeName.substring(0, paren).trim() : typeName.trim());
    }

    public int getScale() {
        int comma = typeName == null ? -1 : typeName.indexOf(',');
        int close = typeName == null ? -1 : typeName.indexOf(')', comma + 1);
        if (comma < 0 || close < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(typeName.substring(comma + 1, close).trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public Object getRaw() {
        return raw != null ? raw : text;
    }

    public void setRaw(Object raw) {
        this.raw = raw;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldValue && Arithmetic.key(getRaw()).equals(Arithmetic.key(((FieldValue) other).getRaw()));
    }

    @Override
    public int hashCode() {
        return Arithmetic.key(getRaw()).hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return text;
    }
}
