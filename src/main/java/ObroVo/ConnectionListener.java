/*
 * Callbacks to connect, report a coded error message, and disconnect.
 */
package ObroVo;

public interface ConnectionListener extends ConnectionEvents {
  void connect() throws ConnectorException2;
  
  void reportError(int code, String message) throws ConnectorException2;
  
  void disconnect();
}
