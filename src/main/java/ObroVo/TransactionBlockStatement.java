/*
 * A transaction command (BEGIN, COMMIT, ROLLBACK ...) on a provider without transaction support:
 * it is handed to the connection's metadata connection as it is.
 */
package ObroVo;

class TransactionBlockStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
