/*
 * A DELETE statement, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class DeleteCommand extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
