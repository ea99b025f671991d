/*
 * Writes into AlloyDB through its JDBC driver.
 */
package ObroVo;

import java.util.HashMap;

class AlloyDbDriver extends GenericJdbcAdapter {
    public AlloyDbDriver(MetadataSource config) {
        super(config);
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "alloydb") || StringUtils.containsIgnoreCase(url, "cdata.jdbc.alloydb.AlloyDBDriver"));
    }

    @Override
    public String getProductName() {
        return "AlloyDB";
    }

    /**
     * The configured driver, or the AlloyDB driver when none is configured.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? ConnectionBase2.create("cdata.jdbc.alloydb.AlloyDBDriver") : ConnectionBase2.create(driver);
    }
}
