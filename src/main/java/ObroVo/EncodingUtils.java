package ObroVo;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes for the XML writers: output text is written as UTF-8.
 */
final class EncodingUtils {
    private EncodingUtils() {
    }

    static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
