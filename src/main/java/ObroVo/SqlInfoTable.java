/*
 * The sys_sqlinfo table: the SQL syntax that this provider supports, as the provider options that
 * describe it give it (identifier quotes and pattern, parameter markers, the function lists, the
 * functions the source evaluates, transactions and the capability criteria); options that are
 * not set are left out.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SqlInfoTable extends AbstractMetadataTable {

    private static final ProviderOption[] SQL_OPTIONS = {
        ProviderOption.IdentifierOpenQuote, ProviderOption.IdentifierCloseQuote, ProviderOption.IdentifierPattern,
        ProviderOption.ParameterMarkerFormat, ProviderOption.NumericFunctions, ProviderOption.StringFunctions,
        ProviderOption.TimeDateFunctions, ProviderOption.SystemFunctions, ProviderOption.ServerSideFunctions,
        ProviderOption.SupportTransaction, ProviderOption.SQLCapabilityCriteria, ProviderOption.CustomizedCapabilities
    };

    public SqlInfoTable() {
        super("sys_sqlinfo");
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
        for (ProviderOption option : SQL_OPTIONS) {
            Object value = DynamicsCrmRegistry.settings.get(option);
            if (value != null) {
                Vector row = newRow();
                row.set(0, option.toString());
                row.set(1, OptionsTable.formatOption(value));
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
