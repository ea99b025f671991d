package ObroVo;

/**
 * Names that statements are recognised by: the transaction commands and the tables that live in
 * the session (the #TEMP tables and LastResultInfo).
 */
public class CommandNames {
    private static final String[] TRANSACTION_COMMANDS = { "BEGIN", "START", "COMMIT", "ROLLBACK", "SAVEPOINT" };

    public static boolean isTransactionCommand(String command) {
        for (String name : TRANSACTION_COMMANDS) {
            if (name.equalsIgnoreCase(command)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSessionCommand(String tableName) {
        String name = ColumnTypeMapper.normalize(tableName);
        return TableUtil.isTempTable(name) || "LastResultInfo".equalsIgnoreCase(name);
    }
}
