/*
 * A SELECT of one table. The connection's metadata connection plans the query and runs it.
 */
package ObroVo;

class SelectStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
