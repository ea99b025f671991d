/*
 * A CACHE command, CACHE [table] [SELECT ...], which writes the rows into the cache database as
 * REPLICATE does; or a SELECT run with AutoCache, which is answered from the cache database after
 * its table is cached: when it is not in the cache yet, or was last cached by this driver more
 * than CacheTolerance seconds ago.
 */
package ObroVo;

import java.util.Hashtable;

class CacheStatement extends ReplicateStatement {
    /** When each table was last cached, by cache connection and table name. */
    private static final Hashtable<String, Long> cachedAt = new Hashtable<String, Long>();

    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        if (this.statement.getCache() != null) {
            return super.createResult();
        }
        TableName table = new TableName(this.statement.getSelect().getTable().getName());
        BaseJdbcDriver cache = openCache(this.connection);
        String key = cache.getProperty("url") + "|" + table.getName().toLowerCase();
        try {
            Long last = cachedAt.get(key);
            if (last == null || System.currentTimeMillis() - last > 1000L * this.connection.getInt("CacheTolerance", 600)
                    || !ColumnUtils.tableExists(cache, table)) {
                replicate(this.connection, cache, table, null);
                cachedAt.put(key, System.currentTimeMillis());
            }
            return GetDeletedStatement.readAll(cache.execute(new ProtocolRequest(this.statement, 1), this.parameters, this.maxRows));
        } finally {
            cache.close();
        }
    }
}
