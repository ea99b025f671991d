/*
 * A DROP CACHE command, run as prepared on the connection's metadata connection.
 */
package ObroVo;

class DropCacheStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
