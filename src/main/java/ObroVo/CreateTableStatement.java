/*
 * A CREATE TABLE statement, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class CreateTableStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
