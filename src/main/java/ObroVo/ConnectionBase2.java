/*
 * The JDBC driver of a target database: the class name of its java.sql.Driver, or the URL it is
 * reached by, and how it quotes identifiers. The driver class comes from the jar the user puts
 * on the class path or names with the jar property; connect loads it by name and opens the
 * connection through it, or through DriverManager when the class is not given or does not take
 * the URL. Subclasses name a fixed driver class and return a fresh copy of themselves from
 * createInstance.
 */
package ObroVo;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

public class ConnectionBase2 {
    private String driverClassName;
    private String url;

    public ConnectionBase2() {
    }

    public ConnectionBase2(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    /**
     * A driver for a driver class name, or for a URL when the text starts with "jdbc:".
     */
    public static ConnectionBase2 create(String classNameOrUrl) {
        ConnectionBase2 driver = new ConnectionBase2();
        if (classNameOrUrl != null && classNameOrUrl.regionMatches(true, 0, "jdbc:", 0, 5)) {
            driver.url = classNameOrUrl;
        } else {
            driver.driverClassName = classNameOrUrl;
        }
        return driver;
    }

    public String getDriverClassName() {
        return this.driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    /**
     * The URL the driver was created for, or null.
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * A new driver of the same kind, for the same class and URL.
     */
    protected ConnectionBase2 createInstance() {
        ConnectionBase2 copy = new ConnectionBase2(this.driverClassName);
        copy.url = this.url;
        return copy;
    }

    public ConnectionBase2 copy() {
        ConnectionBase2 copy = createInstance();
        if (copy.driverClassName == null) {
            copy.driverClassName = this.driverClassName;
        }
        if (copy.url == null) {
            copy.url = this.url;
        }
        return copy;
    }

    /**
     * The format of a quoted identifier, with %s for the name.
     */
    public String getIdentifierFormat() {
        return "\"%s\"";
    }

    /**
     * The name in the driver's identifier quotes; a closing quote inside the name is doubled.
     */
    public String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        String format = getIdentifierFormat();
        int at = format.indexOf("%s");
        if (at >= 0 && at + 2 < format.length()) {
            String close = format.substring(at + 2, at + 3);
            name = name.replace(close, close + close);
        }
        return String.format(format, name);
    }

    /**
     * The statement that writes the rows of the table tableName into schemaName, updating the rows
     * whose key columns (keyIndices into columns) match. Only drivers with an upsert statement
     * have one.
     */
    public String buildUpsert(String schemaName, String tableName, List<String> columns, int[] keyIndices)
            throws Exception {
        throw new UnsupportedFeatureException("The driver " + this.driverClassName + " has no upsert statement.");
    }

    /**
     * The SQL dialect of the database behind the driver.
     */
    public ValueResolver getDialect() {
        return QueryExpression.createDefault();
    }

    public FunctionRegistry getFunctionRegistry() {
        return FunctionRegistry.DEFAULT;
    }

    public boolean supportsSchemas() {
        return true;
    }

    public boolean supportsCatalogs() {
        return true;
    }

    public boolean supportsTransactions() {
        return true;
    }

    /**
     * Loads the driver class from the jar when one is given, else with the context class loader,
     * or returns null when no class is named.
     */
    public Driver loadDriver(String jar) throws Exception {
        if (this.driverClassName == null || this.driverClassName.length() == 0) {
            return null;
        }
        if (jar != null && jar.length() > 0 && !new java.io.File(jar).isFile()) {
            throw new ConnectorException2("JDBC", "The jar '" + jar + "' of the JDBC driver was not found.");
        }
        ClassLoader loader = jar == null || jar.length() == 0 ? Thread.currentThread().getContextClassLoader() : ClassLoaderCache.loaderFor(jar);
        if (loader == null) {
            loader = ConnectionBase2.class.getClassLoader();
        }
        Class<?> type;
        try {
            type = Class.forName(this.driverClassName, true, loader);
        } catch (ClassNotFoundException e) {
            throw new ConnectorException2("JDBC", "The JDBC driver class '" + this.driverClassName
                    + "' was not found. Add the driver's jar to the class path or name it with the Jar setting.");
        }
        return (Driver) type.getDeclaredConstructor().newInstance();
    }

    /**
     * Opens a connection to the URL (the driver's own URL when null) with the properties; the jar
     * property names the jar the driver class is loaded from.
     */
    public Connection connect(String connectionUrl, Properties properties) throws Exception {
        String target = connectionUrl != null ? connectionUrl : this.url;
        if (target == null) {
            throw new ConnectorException2("JDBC", "No JDBC URL was given for the driver " + this.driverClassName + ".");
        }
        Properties info = properties == null ? new Properties() : properties;
        Driver driver = loadDriver(info.getProperty("jar"));
        if (driver != null && driver.acceptsURL(target)) {
            Connection connection = driver.connect(target, info);
            if (connection != null) {
                return connection;
            }
        }
        return DriverManager.getConnection(target, info);
    }

    @Override
    public String toString() {
        return this.driverClassName != null ? this.driverClassName : String.valueOf(this.url);
    }
}
