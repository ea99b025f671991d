/*
 * Writes into DB2 through its JDBC driver, or into DB2 for i (AS/400) through the legacy toolbox driver.
 */
package ObroVo;

import java.util.HashMap;

class DB2Adapter extends GenericJdbcAdapter {
    private final boolean legacy;

    public DB2Adapter(MetadataSource config) {
        this(config, false);
    }

    /**
     * legacy selects the DB2 for i (AS/400) toolbox driver.
     */
    public DB2Adapter(MetadataSource config, boolean legacy) {
        super(config);
        this.legacy = legacy;
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "db2") || StringUtils.containsIgnoreCase(url, "com.ibm.db2.jcc.DB2Driver"));
    }

    @Override
    public String getProductName() {
        return "DB2";
    }

    /**
     * The configured driver; when none is configured, the toolbox driver for DB2 for i or the DB2 driver.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? (this.legacy ? ConnectionBase2.create("com.ibm.as400.access.AS400JDBCDriver") : new Db2Driver()) : ConnectionBase2.create(driver);
    }

    /**
     * True when the driver name or URL names the legacy DB2 for i (AS/400) toolbox driver.
     */
    public static boolean acceptsLegacyUrl(String url) {
        return !StringUtils.isNullOrEmpty(url)
                && (StringUtils.containsIgnoreCase(url, "as400") || StringUtils.containsIgnoreCase(url, "com.ibm.as400.access.AS400JDBCDriver"));
    }
}
