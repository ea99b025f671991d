/*
 * Writes into MySQL through its JDBC driver; identifiers are quoted with backticks.
 */
package ObroVo;

import java.util.HashMap;

class MySqlAdapter extends GenericJdbcAdapter {
    public MySqlAdapter(MetadataSource config) {
        super(config);
    }

    /**
     * True when the driver name or URL names a MySQL driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url)
                && (StringUtils.containsIgnoreCase(url, "mysql") || StringUtils.containsIgnoreCase(url, "cdata.jdbc.mysql.MySQLDriver"));
    }

    @Override
    public String getProductName() {
        return "MySQL";
    }

    /**
     * The configured driver, or the MySQL driver when none is configured.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? ConnectionBase2.create("cdata.jdbc.mysql.MySQLDriver") : ConnectionBase2.create(driver);
    }

    @Override
    public FunctionRegistry getRegistry() throws Exception {
        FunctionRegistry syntax = super.getRegistry();
        FunctionRegistry quoted = new FunctionRegistry("`%s`", "?", false, true, false, false, false);
        quoted.setStoresLowerCase(syntax.isLowerCase());
        quoted.setStoresUpperCase(syntax.isUpperCase());
        return quoted;
    }
}
