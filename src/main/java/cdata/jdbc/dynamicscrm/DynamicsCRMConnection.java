/*
 * The java.sql.Connection that DynamicsCRMDriver.connect returns. Connection2 does the work over
 * the connector's CoreConnection, which is opened here; the statements, metadata and result sets
 * come from JdbcObjectFactoryImpl.
 */
package cdata.jdbc.dynamicscrm;

import ObroVo.Connection2;
import ObroVo.Connector;
import ObroVo.JdbcObjectFactory;
import ObroVo.JdbcObjectFactoryImpl;
import ObroVo.SqlExceptions;

import java.sql.Connection;
import java.sql.SQLException;

public class DynamicsCRMConnection extends Connection2 implements Connection {
  private final JdbcObjectFactory factory = new JdbcObjectFactoryImpl();

  public DynamicsCRMConnection(Connector connector) throws SQLException {
    super(connector);
    try {
      connector.connect();
    } catch (Exception e) {
      throw SqlExceptions.toSqlException(e);
    }
  }

  public JdbcObjectFactory createClassFactory() {
    return this.factory;
  }
}
