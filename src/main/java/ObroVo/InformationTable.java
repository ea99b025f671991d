/*
 * The sys_information table: one row that describes the provider (product, version, data source,
 * node, help URL, SKU, location, environment, ... and licence), read from ProductInfo.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class InformationTable extends AbstractMetadataTable {

    private static final String[] NAMES = {
        "Product", "Version", "Datasource", "NodeId", "HelpURL", "SKU", "Location", "Environment",
        "EnterpriseHubVersion", "AppCfg", "MarketingCategory", "RealDB", "License"
    };

    public InformationTable() {
        super("sys_information");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = NAMES.length;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        for (int i = 0; i < NAMES.length; i++) {
            this.columns[i] = createVarcharColumn(i, NAMES[i], 2000);
        }
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        Vector row = newRow();
        for (int i = 0; i < NAMES.length; i++) {
            row.set(i, ProductInfo.getValue(NAMES[i]));
        }
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        rows.add(toResult(row));
        return rows;
    }
}
