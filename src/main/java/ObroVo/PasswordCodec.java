package ObroVo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Passwords as bytes and as stored text. encode gives a password in a charset with two zero bytes
 * after it, as PKCS#12 takes it (BMPString); decode reverses it. encrypt marks a stored password
 * and writes it in Base64, so that it is not shown as plain text (an encoding, not a protection);
 * decrypt reverses it. A value that is already encrypted is not encrypted again.
 */
final class PasswordCodec {
  private static final String MARK = "ENC:";

  private PasswordCodec() {
  }

  static byte[] encode(String password, String charset) {
    byte[] text = (password == null ? "" : password).getBytes(Charset.forName(charset));
    byte[] bytes = new byte[text.length + 2];
    System.arraycopy(text, 0, bytes, 0, text.length);
    return bytes;
  }

  static String decode(byte[] bytes, String charset) {
    int length = bytes.length;
    while (length >= 2 && bytes[length - 1] == 0 && bytes[length - 2] == 0) {
      length -= 2;
    }
    return new String(bytes, 0, length, Charset.forName(charset));
  }

  static boolean isEncrypted(String value) {
    return value != null && value.startsWith(MARK);
  }

  static String encrypt(String value) {
    if (isEncrypted(value)) {
      return value;
    }
    return MARK + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
  }

  static String decrypt(String value) {
    if (!isEncrypted(value)) {
      return value;
    }
    return new String(Base64.getDecoder().decode(value.substring(MARK.length())), StandardCharsets.UTF_8);
  }
}
