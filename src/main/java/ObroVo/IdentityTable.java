/*
 * The sys_identity table: the Ids of the records that the last data change on this connection
 * created or changed successfully, read from the LastResultInfo rows of the session store.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class IdentityTable extends AbstractMetadataTable {

    public IdentityTable() {
        super("sys_identity");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 1;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "Id", 255);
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
            String id = result.getProperty("Id");
            if (StringUtils.toBoolean(result.getProperty("Success"), false) && !StringUtils.isNullOrEmpty(id)) {
                Vector row = newRow();
                row.set(0, id);
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
