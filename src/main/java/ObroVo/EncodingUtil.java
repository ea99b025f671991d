package ObroVo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 and UTF-8 conversions used by the request signers.
 */
public class EncodingUtil {
    public static byte[] decodeBase64(String value) {
        return Base64.getDecoder().decode(value);
    }

    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] toUtf8Bytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
