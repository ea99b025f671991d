/*
 * The sys_tables table: the tables and views of the connection with their type, description and
 * whether they can be changed. Filters on CatalogName, SchemaName, TableName and TableType are
 * passed to the connection.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class TablesTable extends AbstractMetadataTable {

    public TablesTable() {
        super("sys_tables");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 6;
        this.customColumns = parseColumnDefinitions(ProviderOption.CustomizedSysTables);
        this.columns = new ColumnMetadata[this.firstColumnIndex + this.customColumns.length];
        this.columns[0] = createVarcharColumn(0, "CatalogName", 255);
        this.columns[1] = createVarcharColumn(1, "SchemaName", 255);
        this.columns[2] = createVarcharColumn(2, "TableName", 512);
        this.columns[3] = createVarcharColumn(3, "TableType", 255);
        this.columns[4] = createVarcharColumn(4, "Description", 1024);
        this.columns[5] = createColumn(5, "IsUpdateable");
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        String[] types = collectEqualityValues(query, "TableType", params);
        MetadataOptions options = new MetadataOptions();
        options.includeDetails = true;
        List<String[]> names = cartesianProduct(collectEqualityValues(query, "CatalogName", params),
                collectEqualityValues(query, "SchemaName", params), collectEqualityValues(query, "TableName", params));
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (String[] name : names) {
            TableInfo[] tables = null;
            try {
                tables = connection.getTableInfos(name[0], name[1], name[2], types, options);
            } catch (Exception e) {
                if (handleMetadataException(metaConnection, e)) {
                    throw e;
                }
            }
            if (tables == null) {
                continue;
            }
            for (TableInfo table : tables) {
                Vector row = newRow();
                row.set(0, table.getCatalogName());
                row.set(1, table.getSchemaName());
                row.set(2, table.getName());
                row.set(3, table.getTableType());
                row.set(4, table.getDescription());
                row.set(5, table.isReadOnly() ? "false" : "true");
                applyRowValues(row, table);
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
