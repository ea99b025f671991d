/*
 * Writes into Microsoft SQL Server or Sybase through the jTDS JDBC driver.
 */
package ObroVo;

import java.util.HashMap;

class SqlServerAdapter extends GenericJdbcAdapter {
    public SqlServerAdapter(MetadataSource config) {
        super(config);
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "jtds") || StringUtils.containsIgnoreCase(url, "net.sourceforge.jtds.jdbc.Driver"));
    }

    @Override
    public String getProductName() {
        return "SQLServer";
    }

    /**
     * The configured driver, or the jTDS driver when none is configured.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? new JtdsDriverInfo() : ConnectionBase2.create(driver);
    }
}
