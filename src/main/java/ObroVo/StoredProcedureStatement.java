/*
 * A stored procedure call (EXEC or a {call ...} escape), run as prepared on the connection's
 * metadata connection.
 */
package ObroVo;

class StoredProcedureStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
