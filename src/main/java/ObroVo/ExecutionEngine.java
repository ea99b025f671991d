/*
 * Runs the statements on the tables that live in a connection's session (the #TEMP tables and
 * LastResultInfo, kept in its SessionStore): CREATE TABLE makes a table with the defined columns,
 * DELETE (without a WHERE clause) empties it, DROP TABLE removes it, and a prepared SELECT reads
 * the named columns (or all of them) of its rows, up to the row limit.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ExecutionEngine {
    private final CoreConnection connection;

    public ExecutionEngine(CoreConnection connection) {
        this.connection = connection;
    }

    private SessionStore store() {
        return this.connection.getSessionStore();
    }

    /** The session table; with create, an empty table is made when there is none. */
    public ColumnIndex getColumnIndex(TableName table, boolean create) throws ConnectorException2 {
        if (create && !store().hasTable(table)) {
            store().createTable(table, new ColumnMetadata[0]);
        }
        return store().getTable(table.getName());
    }

    public void execute(CreateRequest request) throws Exception {
        TableName table = request.getTable();
        if (store().hasTable(table)) {
            if (request.isIfNotExists()) {
                return;
            }
            throw Messages.create("MemoryDbStatement", "The table {0} already exists.", new Object[] { table.getName() });
        }
        List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        for (Object column : request.getColumns()) {
            String name = column instanceof Column ? ((Column) column).name : ((ColumnExpression) column).getName();
            columns.add(new ColumnMetadata(name, name));
        }
        store().createTable(table, columns.toArray(new ColumnMetadata[columns.size()]));
    }

    public void execute(AlterRequest request) throws Exception {
        if (request.getWhere() != null) {
            throw Messages.create("MemoryDbStatement", "Rows of the table {0} can only be deleted all at once.",
                    new Object[] { request.getTableName() });
        }
        store().getTable(request.getTableName());
        store().clearTable(request.getTable());
    }

    public void execute(DropRequest request) throws Exception {
        TableName table = request.getTable();
        if (!store().hasTable(table)) {
            if (request.isIfExists()) {
                return;
            }
            throw Messages.create("MemoryDbStatement", "The table {0} does not exist.", new Object[] { table.getName() });
        }
        store().dropTable(table);
    }

    public ConnectionSession prepare(ProtocolRequest request) {
        return new ResultBuilder(this.connection, request);
    }

    public ColumnAlterSpec execute(ConnectionSession session, EmptyList parameters, int maxRows) throws Exception {
        QueryExpression query = session.getRequest().getConnection();
        QueryExpressionNode select = query.getSelect();
        if (select == null) {
            throw Messages.create("MemoryDbStatement", "Only SELECT, CREATE TABLE, DELETE and DROP TABLE run on a session table.", new Object[0]);
        }
        if (select.getWhere() != null) {
            throw Messages.create("MemoryDbStatement", "The rows of the table {0} can only be read all at once.",
                    new Object[] { select.getTableName() });
        }
        ColumnIndex table = store().getTable(select.getTableName());
        ColumnMetadata[] all = table.getColumns();
        List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        for (ColumnExpression column : select.getColumns()) {
            if (column instanceof AllColumnsExpression) {
                for (ColumnMetadata c : all) {
                    columns.add(c);
                }
            } else {
                int index = table.indexOf(column.getName());
                if (index < 0) {
                    throw Messages.create("MemoryDbStatement", "The column {0} does not exist.", new Object[] { column.getName() });
                }
                columns.add(all[index]);
            }
        }
        Vector rows = new Vector();
        for (ConnectionProperties2 row : table.getRows()) {
            if (maxRows > 0 && rows.size() >= maxRows) {
                break;
            }
            Vector values = new Vector();
            for (ColumnMetadata column : columns) {
                values.add(row.getProperty(column.getColumnName()));
            }
            rows.add(values);
        }
        return new CursorFactory(this.connection, null).setData(columns.toArray(new ColumnMetadata[columns.size()]), rows).build();
    }
}
