/*
 * Writes into PostgreSQL with the types and SQL of PostgreSQLConnector, through the configured
 * driver, such as the PostgreSQL JDBC driver (org.postgresql.Driver), where PostgreSQLConnector
 * always loads its own driver class.
 */
package ObroVo;

import java.util.HashMap;

class PostgresAdapter extends PostgreSQLConnector {
    public PostgresAdapter(MetadataSource config) {
        super(config);
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url)
                && (StringUtils.containsIgnoreCase(url, "org.postgresql") || StringUtils.containsIgnoreCase(url, "jdbc:postgresql:"));
    }

    /**
     * Opens the connection; the driver leaves the type of text values to the server, since the
     * adapter writes the values as text (see createRowConverter).
     */
    @Override
    protected void initialize(boolean enable2PC) throws Exception {
        this.config.setSetting("stringtype", "unspecified");
        super.initialize(enable2PC);
    }

    /**
     * The configured driver.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return ConnectionBase2.create(driver);
    }
}
