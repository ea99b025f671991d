/*
 * Thrown when a value does not fall within the range that the target column can store.
 */
package ObroVo;

public class ValueRangeException extends ConnectorException2 {
    public ValueRangeException(String message) {
        super("ValueRange", message);
    }
}
