/*
 * The sys_primarykeys table: the columns of each table's primary key, with their position in the
 * key and the key's name. Filters on CatalogName, SchemaName and TableName are passed to the
 * connection.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class PrimaryKeysTable extends AbstractMetadataTable {

    public PrimaryKeysTable() {
        super("sys_primarykeys");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 6;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "CatalogName", 255);
        this.columns[1] = createVarcharColumn(1, "SchemaName", 255);
        this.columns[2] = createVarcharColumn(2, "TableName", 512);
        this.columns[3] = createVarcharColumn(3, "ColumnName", 512);
        this.columns[4] = createIntegerColumn(4, "KeySeq");
        this.columns[5] = createVarcharColumn(5, "KeyName", 255);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        List<String[]> names = cartesianProduct(collectEqualityValues(query, "CatalogName", params),
                collectEqualityValues(query, "SchemaName", params), collectEqualityValues(query, "TableName", params));
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (String[] name : names) {
            ColumnInfo3[] keys = null;
            try {
                keys = connection.getPrimaryKeys(name[0], name[1], name[2]);
            } catch (Exception e) {
                if (handleMetadataException(metaConnection, e)) {
                    throw e;
                }
            }
            if (keys == null) {
                continue;
            }
            for (ColumnInfo3 key : keys) {
                Vector row = newRow();
                row.set(0, key.getCatalogName());
                row.set(1, key.getSchemaName());
                row.set(2, key.getTableName());
                row.set(3, key.getColumnName());
                row.set(4, String.valueOf(key.getOrdinal()));
                row.set(5, key.getKeyName());
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
