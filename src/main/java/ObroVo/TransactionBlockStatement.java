/*
 * A transaction command (BEGIN, COMMIT, ROLLBACK ...) on a provider without transaction support:
 * BEGIN, COMMIT and ROLLBACK go to the connection's metadata connection, which answers as the
 * service does without transactions; SAVEPOINT is handed to it as it is.
 */
package ObroVo;

class TransactionBlockStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        String command = ((SqlCommand) this.statement.getStatement()).getCommand();
        if ("BEGIN".equalsIgnoreCase(command) || "START".equalsIgnoreCase(command)) {
            getMetadataConnection().begin();
        } else if ("COMMIT".equalsIgnoreCase(command)) {
            getMetadataConnection().commit();
        } else if ("ROLLBACK".equalsIgnoreCase(command)) {
            getMetadataConnection().rollback();
        } else {
            return openResultSet();
        }
        return new CursorFactory(this.connection, null).setResultCode(0).build();
    }
}
