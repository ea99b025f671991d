/*
 * The sys_schemas table: the schemas of the catalogs, as the connection reports them. A filter on
 * CatalogName limits the catalogs asked.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SchemasTable extends AbstractMetadataTable {

    public SchemasTable() {
        super("sys_schemas");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 2;
        this.customColumns = parseColumnDefinitions(ProviderOption.CustomizedSysSchemas);
        this.columns = new ColumnMetadata[this.firstColumnIndex + this.customColumns.length];
        this.columns[0] = createVarcharColumn(0, "CatalogName", 255);
        this.columns[1] = createVarcharColumn(1, "SchemaName", 255);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        String[] catalogs = collectEqualityValues(query, "CatalogName", params);
        if (catalogs == null) {
            catalogs = new String[] { null };
        }
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (String catalog : catalogs) {
            StringRecord[] schemas = null;
            try {
                schemas = connection.getSchemas(catalog);
            } catch (Exception e) {
                if (handleMetadataException(metaConnection, e)) {
                    throw e;
                }
            }
            if (schemas == null) {
                continue;
            }
            // A schema record holds the catalog as its name and the schema as its value.
            for (StringRecord schema : schemas) {
                Vector row = newRow();
                row.set(0, schema.getName());
                row.set(1, schema.getValue());
                applyRowValues(row, schema);
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
