/*
 * A GETDELETED command, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class GetDeletedStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
