package ObroVo;

import java.sql.Connection;
import java.util.Properties;

/**
 * Opens the databases of the remoting server through the JDBC driver of this product: a
 * connection string is taken as a JDBC URL when it is one, otherwise as the settings of one.
 * The driver makes its own checks when it connects.
 */
public class ProtocolDriver implements RemotingDriver {
  private static final String URL_PREFIX = "jdbc:dynamicscrm:";

  @Override
  public CoreConnection connect(String connectionString) throws Exception {
    String cs = connectionString == null ? "" : connectionString.trim();
    String url = cs.toLowerCase().startsWith("jdbc:") ? cs : URL_PREFIX + cs;
    Connection conn = new cdata.jdbc.dynamicscrm.DynamicsCRMDriver().connect(url, new Properties());
    if (conn == null) {
      throw new ConnectorException2("Connection", Messages.format("The driver does not accept the connection string '{0}'.", url));
    }
    if (!(conn instanceof Connection2)) {
      conn.close();
      throw new ConnectorException2("Connection", "The driver returned a connection that cannot be served.");
    }
    return ((Connection2) conn).getDataConnection();
  }
}
