/*
 * The sys_connection_props table: every connection property of the provider's catalogue
 * (ConnectionProperties, 19 entries per property) with its description, type, default, allowed
 * values, category and ordering, and the value it has on this connection. The value of a
 * property marked sensitive (a password or a secret) is not shown.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ConnectionPropertiesTable extends AbstractMetadataTable {

    // Column name, then the catalogue entry that gives its value (-1 for the current value).
    private static final String[] NAMES = {
        "Name", "ShortDescription", "Type", "Default", "Values", "Value", "Required", "Category",
        "Sensitivity", "PropertyName", "Ordinal", "CatOrdinal", "Hierarchy", "Visible", "ETC"
    };
    private static final int[] ENTRIES = { 0, 5, 2, 3, 4, -1, 6, 7, 9, 15, 10, 11, 12, 8, 14 };

    public ConnectionPropertiesTable() {
        super("sys_connection_props");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = NAMES.length;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        for (int i = 0; i < NAMES.length; i++) {
            this.columns[i] = createVarcharColumn(i, NAMES[i], NAMES[i].equals("ShortDescription") ? 4000 : 2000);
        }
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        String[] catalogue = ConnectionProperties.INSTANCE.getProperties();
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (int start = 0; start + 19 <= catalogue.length; start += 19) {
            Vector row = newRow();
            for (int i = 0; i < NAMES.length; i++) {
                if (ENTRIES[i] >= 0) {
                    row.set(i, catalogue[start + ENTRIES[i]]);
                } else if (StringUtils.isNullOrEmpty(catalogue[start + 9])) {
                    row.set(i, connection.getSetting(catalogue[start]));
                }
            }
            rows.add(toResult(row));
        }
        return rows;
    }
}
