package ObroVo;

/**
 * The validator in use when the platform SSL validator was asked for but could not be set up
 * (its trust store could not be read): it rejects every server certificate.
 */
final class FailedSslValidator implements SslValidator {
  static final FailedSslValidator INSTANCE = new FailedSslValidator();

  private FailedSslValidator() {
  }

  @Override
  public boolean isConfigured() {
    return true;
  }

  @Override
  public void validate(ConnectionLogger logger, byte[] certificate, Object session, boolean[] accept) {
    accept[0] = false;
    if (logger != null) {
      logger.logFormatted(1, LogCategory.SSL, "The platform SSL validator failed to initialize; the server certificate is rejected.");
    }
  }
}
