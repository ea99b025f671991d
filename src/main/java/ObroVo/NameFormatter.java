package ObroVo;

import javax.security.auth.x500.X500Principal;

/**
 * Text forms of decoded X.501 names.
 */
final class NameFormatter {
  private NameFormatter() {
  }

  /** The name that a decoded Name holds. */
  static X500Principal fromParser(NameField field) {
    if (field.name == null) {
      throw new AsnException(446, "The name was not decoded.");
    }
    return field.name;
  }

  /** The name as text, attribute=value pairs separated by commas (RFC 2253). */
  static String toText(X500Principal name) {
    return name.getName(X500Principal.RFC2253);
  }
}
