/*
 * The sys_keycolumns table: the key columns of each table, the primary key columns first, then the
 * foreign key columns with the columns they refer to. Filters on CatalogName, SchemaName and
 * TableName are passed to the connection.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class KeyColumnsTable extends AbstractMetadataTable {

    public KeyColumnsTable() {
        super("sys_keycolumns");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 12;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "CatalogName", 255);
        this.columns[1] = createVarcharColumn(1, "SchemaName", 255);
        this.columns[2] = createVarcharColumn(2, "TableName", 512);
        this.columns[3] = createVarcharColumn(3, "ColumnName", 512);
        this.columns[4] = createColumn(4, "IsKey");
        this.columns[5] = createColumn(5, "IsForeignKey");
        this.columns[6] = createVarcharColumn(6, "PrimaryKeyName", 255);
        this.columns[7] = createVarcharColumn(7, "ForeignKeyName", 255);
        this.columns[8] = createVarcharColumn(8, "ReferencedCatalogName", 255);
        this.columns[9] = createVarcharColumn(9, "ReferencedSchemaName", 255);
        this.columns[10] = createVarcharColumn(10, "ReferencedTableName", 512);
        this.columns[11] = createVarcharColumn(11, "ReferencedColumnName", 512);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        List<String[]> names = cartesianProduct(collectEqualityValues(query, "CatalogName", params),
                collectEqualityValues(query, "SchemaName", params), collectEqualityValues(query, "TableName", params));
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (String[] name : names) {
            ColumnInfo3[] primaryKeys = null;
            IndexColumn[] foreignKeys = null;
            try {
                primaryKeys = connection.getPrimaryKeys(name[0], name[1], name[2]);
                foreignKeys = connection.getForeignKeys(name[0], name[1], name[2]);
            } catch (Exception e) {
                if (handleMetadataException(metaConnection, e)) {
                    throw e;
                }
            }
            if (primaryKeys != null) {
                for (ColumnInfo3 key : primaryKeys) {
                    Vector row = newRow();
                    row.set(0, key.getCatalogName());
                    row.set(1, key.getSchemaName());
                    row.set(2, key.getTableName());
                    row.set(3, key.getColumnName());
                    row.set(4, "true");
                    row.set(5, "false");
                    row.set(6, key.getKeyName());
                    rows.add(toResult(row));
                }
            }
            if (foreignKeys != null) {
                for (IndexColumn key : foreignKeys) {
                    Vector row = newRow();
                    row.set(0, key.getCatalogName());
                    row.set(1, key.getSchemaName());
                    row.set(2, key.getTableName());
                    row.set(3, key.getColumnName());
                    row.set(4, "false");
                    row.set(5, "true");
                    row.set(6, key.getReferencedKeyName());
                    row.set(7, key.getConstraintName());
                    row.set(8, key.getReferencedCatalogName());
                    row.set(9, key.getReferencedSchemaName());
                    row.set(10, key.getReferencedTableName());
                    row.set(11, key.getReferencedColumnName());
                    rows.add(toResult(row));
                }
            }
        }
        return rows;
    }
}
