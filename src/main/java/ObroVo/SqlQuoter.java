package ObroVo;

/**
 * Escapes text the way a MySQL string literal holds it: backslash, quotes, NUL, line breaks and
 * Ctrl+Z get a backslash escape, so a statement logged on one line reads back as it was.
 */
final class SqlQuoter {
  private SqlQuoter() {
  }

  public static String escape(String text) {
    if (text == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(text.length() + 8);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case 0: sb.append("\\0"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case 26: sb.append("\\Z"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
