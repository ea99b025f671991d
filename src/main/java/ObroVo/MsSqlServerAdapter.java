/*
 * Writes into Microsoft SQL Server through its JDBC driver (com.microsoft.sqlserver.jdbc.SQLServerDriver); identifiers are quoted with brackets.
 */
package ObroVo;

import java.util.HashMap;

class MsSqlServerAdapter extends GenericJdbcAdapter {
    public MsSqlServerAdapter(MetadataSource config) {
        super(config);
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "sqlserver") || StringUtils.containsIgnoreCase(url, "com.microsoft.sqlserver.jdbc.SQLServerDriver"));
    }

    @Override
    public String getProductName() {
        return "SQLServer";
    }

    /**
     * The configured driver, or the Microsoft SQL Server driver when none is configured.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? ConnectionBase2.create("com.microsoft.sqlserver.jdbc.SQLServerDriver") : ConnectionBase2.create(driver);
    }

    @Override
    public FunctionRegistry getRegistry() throws Exception {
        FunctionRegistry syntax = super.getRegistry();
        FunctionRegistry bracketed = new FunctionRegistry("[%s]", "?", false, true, false, false, false);
        bracketed.setStoresLowerCase(syntax.isLowerCase());
        bracketed.setStoresUpperCase(syntax.isUpperCase());
        return bracketed;
    }
}
