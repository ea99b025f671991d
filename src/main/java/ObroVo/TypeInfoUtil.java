package ObroVo;

/**
 * The precision, scale and display width that a value of a JDBC type has by default.
 */
public final class TypeInfoUtil {
    private TypeInfoUtil() {
    }

    private static int[] defaults(int sqlType, Integer precision) {
        try {
            return ColumnTypeMapper.resolve(null, sqlType, null, precision == null ? null : String.valueOf(precision), null, false);
        } catch (ConnectorException2 e) {
            return new int[] { 2000, 2000, 0 };
        }
    }

    public static int getPrecision(int sqlType) {
        return defaults(sqlType, null)[1];
    }

    public static int getScale(int sqlType) {
        return defaults(sqlType, null)[2];
    }

    /**
     * The number of characters a value of the type with the given precision is shown in.
     */
    public static int getDisplayWidth(int sqlType, int precision) {
        return defaults(sqlType, precision)[0];
    }
}
