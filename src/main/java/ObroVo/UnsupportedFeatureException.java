/*
 * Thrown when the target database or its driver has no way to do what was asked.
 */
package ObroVo;

public class UnsupportedFeatureException extends ConnectorException2 {
    public UnsupportedFeatureException(String message) {
        super("Unsupported", message);
    }
}
