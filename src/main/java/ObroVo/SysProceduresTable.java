/*
 * The sys_procedures table: the stored procedures of the connection with their description.
 * Filters on CatalogName, SchemaName and ProcedureName are passed to the connection.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SysProceduresTable extends AbstractMetadataTable {

    public SysProceduresTable() {
        super("sys_procedures");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 4;
        this.customColumns = parseColumnDefinitions(ProviderOption.CustomizedProcedures);
        this.columns = new ColumnMetadata[this.firstColumnIndex + this.customColumns.length];
        this.columns[0] = createVarcharColumn(0, "CatalogName", 255);
        this.columns[1] = createVarcharColumn(1, "SchemaName", 255);
        this.columns[2] = createVarcharColumn(2, "ProcedureName", 255);
        this.columns[3] = createVarcharColumn(3, "Description", 1024);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        List<String[]> names = cartesianProduct(collectEqualityValues(query, "CatalogName", params),
                collectEqualityValues(query, "SchemaName", params), collectEqualityValues(query, "ProcedureName", params));
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (String[] name : names) {
            ConnectionSettings4[] procedures = null;
            try {
                procedures = connection.getProcedures(name[0], name[1], name[2]);
            } catch (Exception e) {
                if (handleMetadataException(metaConnection, e)) {
                    throw e;
                }
            }
            if (procedures == null) {
                continue;
            }
            // A procedure entry holds catalog, schema, name and description in that order.
            for (ConnectionSettings4 procedure : procedures) {
                Vector row = newRow();
                row.set(0, procedure.getServerName());
                row.set(1, procedure.getDatabaseName());
                row.set(2, procedure.getUserName());
                row.set(3, procedure.getPassword());
                applyRowValues(row, procedure);
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
