/*
 * A CHECKCACHE command, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class CheckCacheStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
