package ObroVo;

import java.nio.charset.StandardCharsets;

/*
 * Conversions between a setting's text and its bytes (ISO-8859-1, one byte per character, so any
 * bytes survive), and the empty check of a setting.
 */
final class CoreUtils {
  private CoreUtils() {
  }

  public static String bytesToString(byte[] data) {
    return data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
  }

  public static byte[] stringToBytes(String text) {
    return text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }
}
