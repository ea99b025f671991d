package ObroVo;

/**
 * Fills the "{0}", "{1}" ... places of a log or error message template.
 */
final class MessageFormatter {
  private MessageFormatter() {
  }

  public static String format(String template, Object[] args) {
    return Messages.format(template, args);
  }
}
