/*
 * A REPLICATE command, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class ReplicateStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
