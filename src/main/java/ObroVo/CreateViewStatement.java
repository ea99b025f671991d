/*
 * A CREATE VIEW statement (not a local view), run as prepared on the connection's metadata connection.
 */
package ObroVo;

class CreateViewStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
