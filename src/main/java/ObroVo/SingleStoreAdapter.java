/*
 * Writes into SingleStore through its JDBC driver; rows are merged with INSERT ... ON DUPLICATE KEY UPDATE.
 */
package ObroVo;

import java.util.HashMap;

class SingleStoreAdapter extends GenericJdbcAdapter {
    public SingleStoreAdapter(MetadataSource config) {
        super(config);
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "singlestore") || StringUtils.containsIgnoreCase(url, "cdata.jdbc.singlestore.SingleStoreDriver"));
    }

    @Override
    public String getProductName() {
        return "SingleStore";
    }

    /**
     * The configured driver, or the SingleStore driver when none is configured.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? new SingleStoreUpsertDialect() : ConnectionBase2.create(driver);
    }
}
