/*
 * The sys_connection_hierarchy table: which connection properties depend on the value of another
 * one, read from the hierarchy entries ("AuthScheme=OAuth,AzureAD") of the provider's catalogue
 * (ConnectionProperties): one row per property and parent with the parent values that make the
 * property apply.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ConnectionHierarchyTable extends AbstractMetadataTable {

    public ConnectionHierarchyTable() {
        super("sys_connection_hierarchy");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 3;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "Name", 255);
        this.columns[1] = createVarcharColumn(1, "ParentName", 255);
        this.columns[2] = createVarcharColumn(2, "ParentValues", 2000);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        String[] catalogue = ConnectionProperties.INSTANCE.getProperties();
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (int start = 0; start + 19 <= catalogue.length; start += 19) {
            String hierarchy = catalogue[start + 12];
            if (StringUtils.isNullOrEmpty(hierarchy)) {
                continue;
            }
            for (String dependency : hierarchy.split(";")) {
                int equals = dependency.indexOf('=');
                if (equals <= 0) {
                    continue;
                }
                Vector row = newRow();
                row.set(0, catalogue[start]);
                row.set(1, dependency.substring(0, equals).trim());
                row.set(2, dependency.substring(equals + 1).trim());
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
