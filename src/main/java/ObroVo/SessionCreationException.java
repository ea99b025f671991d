package ObroVo;

/**
 * Signing in to the CRM service failed: no session could be created.
 */
public class SessionCreationException extends ConnectorException2 {
    public SessionCreationException(String code, String message, ConnectorException2 cause) {
        super(code, message, cause);
    }
}
