/*
 * The sys_syncstatus table: the state of each data synchronization run from this connection
 * (source, destination, query, last modification and run times, status, information, affected
 * rows), as it is kept in the session store under SyncStatus.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SyncStatusTable extends AbstractMetadataTable {

    public SyncStatusTable() {
        super("sys_syncstatus");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 9;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "Source", 4000);
        this.columns[1] = createVarcharColumn(1, "Destination", 4000);
        this.columns[2] = createVarcharColumn(2, "Query", 4000);
        this.columns[3] = createTimestampColumn(3, "LastModTime");
        this.columns[4] = createTimestampColumn(4, "LastRunTime");
        this.columns[5] = createVarcharColumn(5, "Status", 1);
        this.columns[6] = createVarcharColumn(6, "Info", 4000);
        this.columns[7] = createIntegerColumn(7, "AffectedRows");
        this.columns[8] = createVarcharColumn(8, "Other", 4000);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        SessionStore store = connection.getSessionStore();
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        if (store == null || !store.contains("SyncStatus")) {
            return rows;
        }
        for (ConnectionProperties2 status : store.selectRows("SyncStatus")) {
            Vector row = newRow();
            for (int i = 0; i < this.firstColumnIndex; i++) {
                row.set(i, status.getProperty(this.columns[i].getColumnName()));
            }
            rows.add(toResult(row));
        }
        return rows;
    }
}
