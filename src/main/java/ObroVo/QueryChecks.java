package ObroVo;

/**
 * Checks of the names a query uses.
 */
public final class QueryChecks {
    private QueryChecks() {
    }

    /**
     * True for the NativeQuery table function, whose query the source runs as it is written.
     */
    public static boolean isNativeFunction(TableName name) {
        return name != null && name.isFunction() && "NativeQuery".equalsIgnoreCase(name.getName());
    }

    public static void reportDuplicateColumn(String column, TableName table) throws Exception {
        throw new Exception("The column '" + column + "' was specified multiple times for '"
                + (table == null ? "" : table.getName()) + "'.");
    }
}
