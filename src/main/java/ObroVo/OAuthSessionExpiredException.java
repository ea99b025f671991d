package ObroVo;

/**
 * The CRM service refused the OAuth access token as expired; the token must be refreshed.
 */
public class OAuthSessionExpiredException extends SessionExpiredException {
    public OAuthSessionExpiredException(String code, ConnectorException2 cause) {
        super(code, cause);
    }
}
