package ObroVo;

/**
 * The validator in use when the platform SSL validator is not asked for: it is not configured,
 * so the component's own check of the server certificate stands and accept[0] is left as it is.
 */
final class DefaultSslValidator implements SslValidator {
  static final DefaultSslValidator INSTANCE = new DefaultSslValidator();

  private DefaultSslValidator() {
  }

  @Override
  public boolean isConfigured() {
    return false;
  }

  @Override
  public void validate(ConnectionLogger logger, byte[] certificate, Object session, boolean[] accept) {
    // not configured: the component's decision in accept[0] stands
  }
}
