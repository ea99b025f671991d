/*
 * The sys_lastresultinfo table: the outcome of each row of the last data change on this
 * connection (success, error code and message, affected rows and the record's Id), as the
 * commands keep it in the session store under LastResultInfo.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class LastResultInfoTable extends AbstractMetadataTable {

    public LastResultInfoTable() {
        super("sys_lastresultinfo");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 6;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createColumn(0, "Success");
        this.columns[1] = createVarcharColumn(1, "ErrorStatusCode", 255);
        this.columns[2] = createVarcharColumn(2, "ErrorMessage", 2000);
        this.columns[3] = createVarcharColumn(3, "ErrorDescription", 2000);
        this.columns[4] = createIntegerColumn(4, "AffectedRows");
        this.columns[5] = createVarcharColumn(5, "Id", 255);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        SessionStore store = connection.getSessionStore();
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        if (store == null || !store.contains("LastResultInfo")) {
            return rows;
        }
        for (ConnectionProperties2 result : store.selectRows("LastResultInfo")) {
            Vector row = newRow();
            for (int i = 0; i < this.firstColumnIndex; i++) {
                row.set(i, result.getProperty(this.columns[i].getColumnName()));
            }
            rows.add(toResult(row));
        }
        return rows;
    }
}
