/*
 * A transaction command on a provider with transaction support: BEGIN and START turn auto-commit
 * off, COMMIT and ROLLBACK end the transaction on the connection; SAVEPOINT goes to the metadata
 * connection.
 */
package ObroVo;

class TransactionCommandStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        String command = ((SqlCommand) this.statement.getStatement()).getCommand();
        if ("BEGIN".equalsIgnoreCase(command) || "START".equalsIgnoreCase(command)) {
            this.connection.setAutoCommit(false);
        } else if ("COMMIT".equalsIgnoreCase(command)) {
            this.connection.commit();
        } else if ("ROLLBACK".equalsIgnoreCase(command)) {
            this.connection.rollback();
        } else {
            return openResultSet();
        }
        return new CursorFactory(this.connection, null).setResultCode(0).build();
    }
}
