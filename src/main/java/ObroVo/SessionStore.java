package ObroVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The tables that live in a connection's session, in memory: LastResultInfo (the outcome of the
 * last write: Success, ErrorStatusCode, ErrorMessage, ErrorDescription, AffectedRows and the
 * columns the write adds, such as Id), the #TEMP tables of bulk writes and other session tables
 * (SyncStatus, QueryStats). Table names are matched without regard to case.
 */
public class SessionStore {
    public static final TableName LAST_RESULT = new TableName("LastResultInfo");

    private final Hashtable<String, ColumnIndex> tables = new Hashtable<String, ColumnIndex>();

    private static String key(String tableName) {
        return ColumnTypeMapper.normalize(tableName).toLowerCase();
    }

    private static ColumnMetadata[] resultColumns() {
        return new ColumnMetadata[] {
            new ColumnMetadata("Success", 12, 5),
            new ColumnMetadata("ErrorStatusCode", 12, 255),
            new ColumnMetadata("ErrorMessage", 12, 2000),
            new ColumnMetadata("ErrorDescription", 12, 2000),
            new ColumnMetadata("AffectedRows", 4, 10)
        };
    }

    public synchronized boolean contains(String tableName) {
        return this.tables.containsKey(key(tableName));
    }

    public synchronized boolean hasTable(TableName table) {
        return contains(table.getName());
    }

    /** Creates an empty LastResultInfo table when the session has none. */
    public synchronized void initialize() throws ConnectorException2 {
        if (!contains(LAST_RESULT.getName())) {
            createLastResultTable();
        }
    }

    /** (Re)creates LastResultInfo with the result columns and an Id column. */
    public synchronized void createLastResultTable() throws ConnectorException2 {
        createColumns(new ColumnMetadata[] { new ColumnMetadata("Id", 12, 255) });
    }

    /** (Re)creates LastResultInfo with the result columns followed by the given columns. */
    public synchronized void createColumns(ColumnMetadata[] columns) throws ConnectorException2 {
        List<ColumnMetadata> all = new ArrayList<ColumnMetadata>(Arrays.asList(resultColumns()));
        all.addAll(Arrays.asList(columns));
        createTable(LAST_RESULT, all.toArray(new ColumnMetadata[all.size()]));
    }

    public synchronized void createTable(TableName table, ColumnMetadata[] columns) throws ConnectorException2 {
        this.tables.put(key(table.getName()), new ColumnIndex(table, Arrays.asList(columns)));
    }

    public synchronized void dropTable(String tableName) {
        this.tables.remove(key(tableName));
    }

    public synchronized void dropTable(TableName table) {
        dropTable(table.getName());
    }

    public synchronized void clearTable(TableName table) {
        ColumnIndex index = this.tables.get(key(table.getName()));
        if (index != null) {
            index.clearRows();
        }
    }

    /** Drops the #TEMP tables of the session. */
    public synchronized void release() {
        for (Enumeration<String> names = this.tables.keys(); names.hasMoreElements();) {
            String name = names.nextElement();
            if (TableUtil.isTempTable(name)) {
                this.tables.remove(name);
            }
        }
    }

    /** The columns of LastResultInfo (none when it does not exist). */
    public synchronized List<ColumnMetadata> getResultColumns() {
        ColumnIndex index = this.tables.get(key(LAST_RESULT.getName()));
        return index == null ? new ArrayList<ColumnMetadata>() : Arrays.asList(index.getColumns());
    }

    /** Adds a row of values in the order of the table's columns. */
    public synchronized void addRow(TableName table, Vector values) throws Exception {
        getTable(table.getName()).load(values);
    }

    /** Adds a row with the values of the bag's names that are columns of the table. */
    public synchronized void insertRow(String tableName, ConnectionProperties2 row) throws Exception {
        ColumnIndex index = getTable(tableName);
        ColumnMetadata[] columns = index.getColumns();
        Vector values = new Vector();
        for (ColumnMetadata column : columns) {
            values.add(row.getProperty(column.getColumnName()));
        }
        index.load(values);
    }

    /** The rows of the table; none when it does not exist. */
    public synchronized ConnectionProperties2[] selectRows(String tableName) {
        ColumnIndex index = this.tables.get(key(tableName));
        if (index == null) {
            return new ConnectionProperties2[0];
        }
        List<ConnectionProperties2> rows = index.getRows();
        return rows.toArray(new ConnectionProperties2[rows.size()]);
    }

    /** A cursor over the rows of the table (empty when it does not exist). */
    public synchronized RecordCursor openReader(TableName table) {
        return new RecordSetIterator(this.tables.get(key(table.getName())));
    }

    /** The table; an error when the session has none of that name. */
    public synchronized ColumnIndex getTable(String tableName) throws ConnectorException2 {
        ColumnIndex index = this.tables.get(key(tableName));
        if (index == null) {
            throw new ConnectorException2("SessionStore", "The session table '" + tableName + "' does not exist.");
        }
        return index;
    }
}
