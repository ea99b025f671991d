/*
 * A SHOW command, answered by the connection's metadata connection.
 */
package ObroVo;

class ShowStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
