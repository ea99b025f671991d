package ObroVo;

import java.sql.Types;

/**
 * Makes and converts field values by JDBC type.
 */
public final class ValueFactory {
    /**
     * The kinds of values and the JDBC type each stands for.
     */
    public enum Kind {
        TEXT(Types.VARCHAR), NUMBER(Types.NUMERIC), DATETIME(Types.TIMESTAMP), BOOLEAN(Types.BOOLEAN), BINARY(Types.VARBINARY);

        private final int code;

        Kind(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    private ValueFactory() {
    }

    /**
     * A NULL value of the JDBC type.
     */
    public static FieldValue createValue(int sqlType, EvalContext context) {
        return new FieldValue(null, ColumnTypeMapper.getTypeName(sqlType), "");
    }

    /**
     * The value converted to the JDBC type and scale: numbers with a number reader, other types
     * with the date formats of the context.
     */
    public static FieldValue convert(FieldValue value, int sqlType, int scale, EvalContext context) throws Exception {
        Object raw = value == null ? null : value.getRaw();
        TypedValueReader reader = ColumnTypeMapper.isIntegerType(sqlType) || ColumnTypeMapper.isDecimalType(sqlType)
                ? new NumberValueReader() : new EndpointValueReader(context == null ? null : context.getFormatOptions());
        Object converted = raw == null ? null : reader.convert(raw, sqlType, scale, null);
        String typeName = ColumnTypeMapper.getTypeName(sqlType) + (scale > 0 ? "(38," + scale + ")" : "");
        FieldValue result = new FieldValue(converted == null ? null : reader.toValue(converted), typeName,
                value == null ? "" : value.getColumnName());
        result.setRaw(converted);
        return result;
    }
}
