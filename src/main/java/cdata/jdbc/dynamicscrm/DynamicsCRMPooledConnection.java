/*
 * A physical connection of the driver kept by a connection pool. getConnection hands out a
 * PooledConnectionWrapper over it; when that handle is closed or a call on it fails, the wrapper
 * reports it here (code 1 closed, code 2 error) and the registered listeners hear of it, so the
 * pool can take the connection back or drop it. close closes the physical connection.
 */
package cdata.jdbc.dynamicscrm;

import ObroVo.PooledConnectionWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class DynamicsCRMPooledConnection implements PooledConnection {
  private final Connection connection;
  private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<ConnectionEventListener>();
  private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<StatementEventListener>();

  public DynamicsCRMPooledConnection(Connection connection) {
    this.connection = connection;
  }

  public Connection getConnection() throws SQLException {
    if (this.connection.isClosed()) {
      throw new SQLException("The pooled connection is closed.", "08003");
    }
    return new PooledConnectionWrapper(this.connection, this);
  }

  public void close() throws SQLException {
    this.connection.close();
  }

  public void addConnectionEventListener(ConnectionEventListener listener) {
    this.listeners.add(listener);
  }

  public void removeConnectionEventListener(ConnectionEventListener listener) {
    this.listeners.remove(listener);
  }

  public void addStatementEventListener(StatementEventListener listener) {
    this.statementListeners.add(listener);
  }

  public void removeStatementEventListener(StatementEventListener listener) {
    this.statementListeners.remove(listener);
  }

  /**
   * Tells the listeners that the handle was closed (code 1) or that a call on it failed (code 2,
   * with the exception as an SQLException).
   */
  public void fireConnectionEvent(int code, Exception error) {
    SQLException sqlError = error == null ? null
        : error instanceof SQLException ? (SQLException) error : new SQLException(error.getMessage(), error);
    ConnectionEvent event = new ConnectionEvent(this, sqlError);
    for (ConnectionEventListener listener : this.listeners) {
      if (code == 1) {
        listener.connectionClosed(event);
      } else if (code == 2) {
        listener.connectionErrorOccurred(event);
      }
    }
  }
}
