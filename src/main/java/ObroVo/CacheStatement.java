/*
 * A CACHE command (or a query run with AutoCache), run as prepared on the connection's metadata connection.
 */
package ObroVo;

class CacheStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }
}
