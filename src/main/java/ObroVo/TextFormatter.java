package ObroVo;

/**
 * Fills the "{0}", "{1}" ... places of a message template of the server.
 */
final class TextFormatter {
  private TextFormatter() {
  }

  public static String format(String template, Object[] args) {
    return Messages.format(template, args);
  }
}
