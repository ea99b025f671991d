/*
 * A stored procedure call (EXEC or a {call ...} escape), run as prepared on the connection's
 * metadata connection. The procedure's outputs are its result set, not an update count.
 */
package ObroVo;

class StoredProcedureStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return new ResultSetWrapper(openResultSet()) {
            @Override
            public int getRowCount() {
                return -1;
            }
        };
    }
}
