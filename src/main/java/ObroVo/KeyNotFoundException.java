package ObroVo;

/**
 * A record that a request named by its key does not exist at the source. Readers skip such a
 * request unless the ThrowsKeyNotFound property is set.
 */
public class KeyNotFoundException extends ConnectorException2 {
    public KeyNotFoundException(String message) {
        super("KeyNotFound", message);
    }

    public KeyNotFoundException(String message, Throwable cause) {
        super("KeyNotFound", message, cause);
    }
}
