/*
 * A DROP VIEW statement, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class DropViewStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
