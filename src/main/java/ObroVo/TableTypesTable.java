/*
 * The sys_tabletypes table: the kinds of table that the connection reports, the table types
 * first, then the view types (TABLE and VIEW when the connection names none).
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class TableTypesTable extends AbstractMetadataTable {

    public TableTypesTable() {
        super("sys_tabletypes");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 1;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "TableType", 255);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        NameListProvider provider = (NameListProvider) connection.getService(NameListProvider.class);
        String[] tableTypes = provider != null ? provider.getKeys() : new String[] { "TABLE" };
        String[] viewTypes = provider != null ? provider.getValueNames() : new String[] { "VIEW" };
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (String[] types : new String[][] { tableTypes, viewTypes }) {
            for (String type : types) {
                Vector row = newRow();
                row.set(0, type);
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
