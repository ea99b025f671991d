/*
 * A SELECT whose parts are joined by UNION. The metadata connection plans and runs the parts.
 */
package ObroVo;

class UnionSelectStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
