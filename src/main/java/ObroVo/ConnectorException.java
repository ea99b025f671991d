/*
 * Package-private subtype that passes the error type and message to its parent.
 */
package ObroVo;

class ConnectorException extends ConnectorException2 {
    public ConnectorException(String type, String message) {
        super(type, message);
    }
}
