/*
 * Writes into MariaDB through the MariaDB JDBC driver (org.mariadb.jdbc.Driver).
 */
package ObroVo;

import java.util.HashMap;

class MariaDbAdapter extends GenericJdbcAdapter {
    public MariaDbAdapter(MetadataSource config) {
        super(config);
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "org.mariadb.jdbc"));
    }

    @Override
    public String getProductName() {
        return "MariaDB";
    }

    /**
     * The configured driver, or the MariaDB driver when none is configured.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? ConnectionBase2.create("org.mariadb.jdbc.Driver") : ConnectionBase2.create(driver);
    }
}
