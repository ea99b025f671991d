package ObroVo;

import java.util.Locale;

/**
 * printf-style formatting (%s, %d ...) that does not depend on the default locale.
 */
final class TextFormat {
  private TextFormat() {
  }

  static String format(String pattern, Object[] args) {
    return String.format(Locale.ROOT, pattern, args);
  }
}
