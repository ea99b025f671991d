package ObroVo;

/**
 * Messages and errors of the remoting server's SQL handling: "{0}"-style templates filled with
 * their arguments.
 */
final class SqlErrors {
  private SqlErrors() {
  }

  public static ConnectorException2 create(String code, String message, Object[] args) {
    return Messages.create(code, message, args);
  }

  public static String format(String message, Object... args) {
    return Messages.format(message, args);
  }

  /** The message in the language of the server: templates are kept in English. */
  public static String translate(String message, Object... args) {
    return Messages.format(message, args);
  }
}
