/*
 * A DROP CACHE command: DROP CACHE table drops the table from the cache database; DROP CACHE drops
 * every table of the cache database that is named as a table of the service. The result is the
 * number of tables dropped.
 */
package ObroVo;

class DropCacheStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        TableName table = this.statement.getDropCache().getTable();
        int dropped = 0;
        BaseJdbcDriver cache = ReplicateStatement.openCache(this.connection);
        try {
            if (table != null) {
                if (!ColumnUtils.tableExists(cache, table)) {
                    throw new ConnectorException2("Cache", "The cache has no table " + table.getFullName() + ".");
                }
                ColumnUtils.dropTable(cache, table);
                return new CountResult(1);
            }
            for (TableInfo cached : cache.getTables(null, null, null, new String[] { "TABLE" })) {
                if (this.connection.getTables(null, null, cached.getName()).length > 0) {
                    ColumnUtils.dropTable(cache, new TableName(cached.getCatalogName(), cached.getSchemaName(), cached.getName()));
                    dropped++;
                }
            }
        } finally {
            cache.close();
        }
        return new CountResult(dropped);
    }
}
