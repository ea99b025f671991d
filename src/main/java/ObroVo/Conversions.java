package ObroVo;

import java.nio.charset.StandardCharsets;

/**
 * Small conversions of numbers and bytes to text.
 */
final class Conversions {
  private Conversions() {
  }

  /** The value in upper-case hexadecimal, zero-padded to at least the given number of digits. */
  static String toHex(long value, int digits) {
    String hex = Long.toHexString(value).toUpperCase();
    StringBuilder text = new StringBuilder();
    for (int i = hex.length(); i < digits; i++) {
      text.append('0');
    }
    return text.append(hex).toString();
  }

  /** Each byte as one character (ISO-8859-1). */
  static String bytesToString(byte[] bytes) {
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }
}
