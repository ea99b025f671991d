package ObroVo;

/**
 * Decides whether a server's TLS certificate is trusted. A validator that is not configured
 * leaves the decision to the component's own check.
 */
interface SslValidator {
  boolean isConfigured();

  /**
   * Checks the server certificate (DER) of a connection (the session, which these validators do
   * not need) and sets accept[0].
   */
  void validate(ConnectionLogger logger, byte[] certificate, Object session, boolean[] accept);
}
