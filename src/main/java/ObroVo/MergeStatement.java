/*
 * A MERGE statement, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class MergeStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
