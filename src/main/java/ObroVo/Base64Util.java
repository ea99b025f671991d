package ObroVo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 into and out of TextBuffer: encode writes standard Base64, encodeBytes and encodeString
 * the unpadded URL-safe form of JOSE, and decode reads either form, with or without padding.
 */
final class Base64Util {

  private Base64Util() {
  }

  public static void encode(byte[] data, int length, TextBuffer out) {
    out.append(Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(data, length)));
  }

  public static void encodeBytes(byte[] data, int offset, int length, TextBuffer out) {
    out.append(Base64.getUrlEncoder().withoutPadding().encodeToString(java.util.Arrays.copyOfRange(data, offset, offset + length)));
  }

  public static void encodeString(String text, TextBuffer out) {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    encodeBytes(bytes, 0, bytes.length, out);
  }

  /**
   * Decodes standard or URL-safe Base64; white space is ignored.
   */
  public static void decode(String text, TextBuffer out) {
    String s = text.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
    while (s.length() % 4 != 0) {
      s += "=";
    }
    try {
      out.setBytes(Base64.getDecoder().decode(s));
    }
    catch (IllegalArgumentException e) {
      throw new AsnException("Invalid Base64 data: " + e.getMessage());
    }
  }

  /**
   * The length of a file in bytes.
   */
  public static long fileSize(String path) {
    return new File(path).length();
  }
}
