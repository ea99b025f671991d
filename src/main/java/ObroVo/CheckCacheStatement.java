/*
 * A CHECKCACHE command, CHECKCACHE table: compares the table of the cache database with the table
 * on the service by Id and returns a row (Id, Status) for each record that differs: Missing (on
 * the service, not in the cache), Deleted (in the cache, not on the service) or Changed (its
 * replication check column, such as ModifiedOn, differs).
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class CheckCacheStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        TableName table = this.statement.getCheckCache().getTable();
        QueryExpressionNode all = ReplicateStatement.selectAll(table);
        Map<String, String> cached;
        BaseJdbcDriver cache = ReplicateStatement.openCache(this.connection);
        try {
            cached = versions(cache.execute(new ProtocolRequest(new QueryExpression(all), 1), null, 0), table);
        } finally {
            cache.close();
        }
        Map<String, String> current = versions(ReplicateStatement.select(this.connection, ReplicateStatement.selectAll(table), new EmptyList()), table);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map.Entry<String, String> record : current.entrySet()) {
            String version = cached.remove(record.getKey());
            if (version == null || !version.equals(record.getValue())) {
                rows.add(new Object[] { record.getKey(), version == null ? "Missing" : "Changed" });
            }
        }
        for (String id : cached.keySet()) {
            rows.add(new Object[] { id, "Deleted" });
        }
        ExecutionResultSet result = new ExecutionResultSet(null);
        result.setRows(new ColumnMetadata[] { new ColumnMetadata("Id", "string"), new ColumnMetadata("Status", "string") }, rows);
        return result;
    }

    /**
     * The value of the replication check column (as a time where it is one) of each row, by Id.
     */
    private Map<String, String> versions(ColumnAlterSpec rows, TableName table) throws Exception {
        int id = ColumnUtils.indexOfColumn(rows.getColumns(), "Id", false);
        if (id < 0) {
            rows.close();
            throw new ConnectorException2("Cache", "The table " + table.getFullName() + " has no Id column to compare by.");
        }
        int check = -1;
        for (String column : ConnectionHelper.getReplicationCheckColumns(this.connection, table, null)) {
            check = check < 0 ? ColumnUtils.indexOfColumn(rows.getColumns(), column, false) : check;
        }
        Map<String, String> versions = new TreeMap<String, String>();
        while (rows.next()) {
            Object value = check < 0 ? "" : rows.getValue(check);
            DateValue time = value instanceof Number ? null : new ValueConverter().asDateTime(value, null);
            versions.put(String.valueOf(rows.getValue(id)), String.valueOf(time == null ? value : Long.valueOf(time.toDate().getTime())));
        }
        rows.close();
        return versions;
    }
}
