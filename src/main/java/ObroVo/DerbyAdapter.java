/*
 * Writes into a database through a given JDBC driver under a given product name; by default an embedded Apache Derby database (org.apache.derby.jdbc.EmbeddedDriver).
 */
package ObroVo;

import java.util.HashMap;

class DerbyAdapter extends GenericJdbcAdapter {
    private final String productName;
    private final ConnectionBase2 driver;

    public DerbyAdapter(MetadataSource config) {
        this(config, null, null);
    }

    /**
     * An adapter that reports the product name and connects with the driver.
     */
    public DerbyAdapter(MetadataSource config, String productName, ConnectionBase2 driver) {
        super(config);
        this.productName = productName;
        this.driver = driver;
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "org.apache.derby.jdbc.EmbeddedDriver") || StringUtils.containsIgnoreCase(url, "jdbc:derby:"));
    }

    @Override
    public String getProductName() {
        return this.productName != null ? this.productName : "Derby";
    }

    /**
     * The configured driver; when none is configured, the driver this adapter was given, else the embedded Derby driver.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? (this.driver != null ? this.driver : ConnectionBase2.create("org.apache.derby.jdbc.EmbeddedDriver")) : ConnectionBase2.create(driver);
    }
}
