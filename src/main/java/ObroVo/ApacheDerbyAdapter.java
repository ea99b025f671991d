/*
 * Writes into an Apache Derby network server through the Derby client JDBC driver.
 */
package ObroVo;

import java.util.HashMap;

class ApacheDerbyAdapter extends GenericJdbcAdapter {
    public ApacheDerbyAdapter(MetadataSource config) {
        super(config);
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "org.apache.derby.jdbc.ClientDriver") || StringUtils.containsIgnoreCase(url, "derby://"));
    }

    @Override
    public String getProductName() {
        return "Derby";
    }

    /**
     * The configured driver, or the Derby client driver when none is configured.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? ConnectionBase2.create("org.apache.derby.jdbc.ClientDriver") : ConnectionBase2.create(driver);
    }
}
