/*
 * Base64 (RFC 4648) text of byte arrays on java.util.Base64, and copies of array pieces.
 * decode skips line breaks and other characters outside the alphabet.
 */
package ObroVo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

final class Base64Codec
{
  private Base64Codec()
  {
  }

  public static byte[] encode(byte[] data)
  {
    return Base64.getEncoder().encode(data);
  }

  public static byte[] decode(String text)
  {
    return Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.US_ASCII));
  }

  public static byte[] slice(byte[] data, int offset, int length)
  {
    return Arrays.copyOfRange(data, offset, offset + length);
  }
}
