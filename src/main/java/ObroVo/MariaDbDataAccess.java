/*
 * Driver wrapper that creates a fixed MariaDB driver class, wraps it in a DerbyAdapter and
 * installs that adapter as the base class's data access. Row conversion is delegated to the
 * adapter, capabilities get an extra driver flag, and URL building is refused.
 */
package ObroVo;

import java.util.HashMap;

public class MariaDbDataAccess extends BaseJdbcDriver {
    private DerbyAdapter dataAccess;

    public MariaDbDataAccess(MetadataSource metadataSource) {
        super(metadataSource);
        if (dataAccess == null) {
            ConnectionBase2 connection;
            // A failure to create the driver is rethrown as RuntimeException, so construction
            // fails rather than leaving dataAccess null.
            try {
                connection = ConnectionBase2.create("cdata.jdbc.mariadb.MariaDBDriver");
            } catch (Exception e) {
                throw new RuntimeException("[MariaDB] Creating CDATAMariaDBDataAccess is failed.", e);
            }

            dataAccess = new DerbyAdapter(metadataSource, "MariaDB", connection);
            this.setDataAccess(dataAccess);
        }
    }

    @Override
    public DriverCapabilities getCapabilities() {
        this.capabilities = super.getCapabilities();
        this.capabilities.cdataDriver = true;
        return this.capabilities;
    }

    @Override
    public String getProductName() {
        return "MariaDB";
    }

    /**
     * Returns the MariaDB driver.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> parameters) throws Exception {
        // The driver, connection string and parameters are ignored; every call asks
        // ConnectionBase2.create for the same fixed class.
        return ConnectionBase2.create("cdata.jdbc.mariadb.MariaDBDriver");
    }

    @Override
    protected RowConverter createRowConverter() {
        return this.dataAccess.createRowConverter();
    }

    @Override
    protected String buildConnectionUrl(HashMap<String, String> hashMap) throws Exception {
        // Always throws, so no connection can be set up from a built URL with this driver.
        throw new ConnectorException2("MariaDB", "The CDatMariaDB could not invoked this method.");
    }

    public static boolean isMariaDbDriver(String driverClass) {
        // True only for a non-empty name that textEquals reports equal to "mariadb" or to the full
        // driver class name.
        return !StringUtils.isEmpty(driverClass) && (StringUtils.textEquals(driverClass,"mariadb") || StringUtils.textEquals(driverClass, "cdata.jdbc.mariadb.MariaDBDriver"));
    }
}
