package ObroVo;

import java.nio.charset.StandardCharsets;

/*
 * Text of an HTTP response body (UTF-8).
 */
final class HttpClient {
  private HttpClient() {
  }

  public static String toText(byte[] body) {
    return body == null ? "" : new String(body, StandardCharsets.UTF_8);
  }
}
