/*
 * A DROP TABLE statement, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class DropTableStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
