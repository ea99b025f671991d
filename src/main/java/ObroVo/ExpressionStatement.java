/*
 * A parsed statement of no other kind, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class ExpressionStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
