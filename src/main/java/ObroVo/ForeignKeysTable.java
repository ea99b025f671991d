/*
 * The sys_foreignkeys table: the columns of each table's foreign keys and the primary key columns
 * they refer to. Filters on CatalogName, SchemaName and TableName are passed to the connection.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ForeignKeysTable extends AbstractMetadataTable {

    public ForeignKeysTable() {
        super("sys_foreignkeys");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 11;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "CatalogName", 255);
        this.columns[1] = createVarcharColumn(1, "SchemaName", 255);
        this.columns[2] = createVarcharColumn(2, "TableName", 512);
        this.columns[3] = createVarcharColumn(3, "ColumnName", 512);
        this.columns[4] = createIntegerColumn(4, "KeySeq");
        this.columns[5] = createVarcharColumn(5, "ForeignKeyName", 255);
        this.columns[6] = createVarcharColumn(6, "PrimaryKeyName", 255);
        this.columns[7] = createVarcharColumn(7, "ReferencedCatalogName", 255);
        this.columns[8] = createVarcharColumn(8, "ReferencedSchemaName", 255);
        this.columns[9] = createVarcharColumn(9, "ReferencedTableName", 512);
        this.columns[10] = createVarcharColumn(10, "ReferencedColumnName", 512);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        List<String[]> names = cartesianProduct(collectEqualityValues(query, "CatalogName", params),
                collectEqualityValues(query, "SchemaName", params), collectEqualityValues(query, "TableName", params));
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (String[] name : names) {
            IndexColumn[] keys = null;
            try {
                keys = connection.getForeignKeys(name[0], name[1], name[2]);
            } catch (Exception e) {
                if (handleMetadataException(metaConnection, e)) {
                    throw e;
                }
            }
            if (keys == null) {
                continue;
            }
            for (IndexColumn key : keys) {
                rows.add(toResult(foreignKeyRow(key)));
            }
        }
        return rows;
    }

    private Vector foreignKeyRow(IndexColumn key) {
        Vector row = newRow();
        row.set(0, key.getCatalogName());
        row.set(1, key.getSchemaName());
        row.set(2, key.getTableName());
        row.set(3, key.getColumnName());
        row.set(4, String.valueOf(key.getOrdinal()));
        row.set(5, key.getConstraintName());
        row.set(6, key.getReferencedKeyName());
        row.set(7, key.getReferencedCatalogName());
        row.set(8, key.getReferencedSchemaName());
        row.set(9, key.getReferencedTableName());
        row.set(10, key.getReferencedColumnName());
        return row;
    }
}
