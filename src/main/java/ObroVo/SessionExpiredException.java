package ObroVo;

/**
 * The CRM service refused the session's security token as expired; a new session may be
 * created and the request sent again.
 */
public class SessionExpiredException extends ConnectorException2 {
    public SessionExpiredException(String code, ConnectorException2 cause) {
        super(code, cause.getMessage(), cause);
    }
}
