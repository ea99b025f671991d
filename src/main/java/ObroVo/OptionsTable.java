/*
 * The sys_options table: the provider options that are set for this provider, one row each with
 * the option's name and value (a list value joined with commas).
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class OptionsTable extends AbstractMetadataTable {

    public OptionsTable() {
        super("sys_options");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 2;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "Name", 255);
        this.columns[1] = createVarcharColumn(1, "Value", 4000);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        for (ProviderOption option : ProviderOption.values()) {
            Object value = DynamicsCrmRegistry.settings.get(option);
            if (value != null) {
                Vector row = newRow();
                row.set(0, option.toString());
                row.set(1, formatOption(value));
                rows.add(toResult(row));
            }
        }
        return rows;
    }

    // The text of an option value: the items of a list joined with commas, a class by its name.
    static String formatOption(Object value) {
        if (value instanceof String[]) {
            return String.join(",", (String[]) value);
        }
        if (value instanceof Class) {
            return ((Class) value).getName();
        }
        return String.valueOf(value);
    }
}
