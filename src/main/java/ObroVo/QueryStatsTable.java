/*
 * The sys_querystats table: the statistics of the queries run on this connection (query text,
 * mode, result count and elapsed milliseconds), as they are kept in the session store under
 * QueryStats.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class QueryStatsTable extends AbstractMetadataTable {

    public QueryStatsTable() {
        super("sys_querystats");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 4;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "Query", 4000);
        this.columns[1] = createVarcharColumn(1, "Mode", 255);
        this.columns[2] = createBigIntColumn(2, "Results");
        this.columns[3] = createBigIntColumn(3, "ElapsedTime");
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        SessionStore store = connection.getSessionStore();
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        if (store == null || !store.contains("QueryStats")) {
            return rows;
        }
        for (ConnectionProperties2 stats : store.selectRows("QueryStats")) {
            Vector row = newRow();
            for (int i = 0; i < this.firstColumnIndex; i++) {
                row.set(i, stats.getProperty(this.columns[i].getColumnName()));
            }
            rows.add(toResult(row));
        }
        return rows;
    }
}
