/*
 * The sys_procedureparameters table: the parameters of the stored procedures, with direction,
 * type, size and whether they have to be given. Filters on CatalogName, SchemaName and
 * ProcedureName are passed to the connection.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ProcedureParametersTable extends AbstractMetadataTable {

    public ProcedureParametersTable() {
        super("sys_procedureparameters");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 14;
        this.customColumns = parseColumnDefinitions(ProviderOption.CustomizedProcedureParameters);
        this.columns = new ColumnMetadata[this.firstColumnIndex + this.customColumns.length];
        this.columns[0] = createVarcharColumn(0, "CatalogName", 255);
        this.columns[1] = createVarcharColumn(1, "SchemaName", 255);
        this.columns[2] = createVarcharColumn(2, "ProcedureName", 255);
        this.columns[3] = createVarcharColumn(3, "ColumnName", 255);
        this.columns[4] = createIntegerColumn(4, "Direction");
        this.columns[5] = createIntegerColumn(5, "DataType");
        this.columns[6] = createVarcharColumn(6, "DataTypeName", 255);
        this.columns[7] = createIntegerColumn(7, "NumericPrecision");
        this.columns[8] = createIntegerColumn(8, "Length");
        this.columns[9] = createIntegerColumn(9, "NumericScale");
        this.columns[10] = createColumn(10, "IsNullable");
        this.columns[11] = createColumn(11, "IsRequired");
        this.columns[12] = createVarcharColumn(12, "Description", 1024);
        this.columns[13] = createIntegerColumn(13, "Ordinal");
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        List<String[]> names = cartesianProduct(collectEqualityValues(query, "CatalogName", params),
                collectEqualityValues(query, "SchemaName", params), collectEqualityValues(query, "ProcedureName", params));
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (String[] name : names) {
            ProcedureColumnInfo[] parameters = null;
            try {
                parameters = connection.getProcedureColumns(name[0], name[1], name[2]);
            } catch (Exception e) {
                if (handleMetadataException(metaConnection, e)) {
                    throw e;
                }
            }
            if (parameters == null) {
                continue;
            }
            for (ProcedureColumnInfo parameter : parameters) {
                Vector row = newRow();
                row.set(0, parameter.getCatalogName());
                row.set(1, parameter.getSchemaName());
                row.set(2, parameter.getProcedureName());
                row.set(3, parameter.getColumnName());
                row.set(4, String.valueOf(parameter.getDirection()));
                row.set(5, String.valueOf(parameter.getDataType()));
                row.set(6, parameter.getDataTypeName());
                row.set(7, String.valueOf(parameter.getPrecision()));
                row.set(8, String.valueOf(parameter.getColumnSize()));
                row.set(9, String.valueOf(parameter.getScale()));
                row.set(10, parameter.isNullable() ? "true" : "false");
                row.set(11, parameter.isRequired() ? "true" : "false");
                row.set(12, parameter.getDescription());
                row.set(13, String.valueOf(parameter.getOrdinal()));
                applyRowValues(row, parameter);
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
