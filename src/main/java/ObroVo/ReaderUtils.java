package ObroVo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Opens readers over byte streams in a named encoding; an empty or unknown name reads UTF-8.
 */
final class ReaderUtils {
    private ReaderUtils() {
    }

    static BufferedReader newReader(InputStream in, String encoding) {
        Charset charset = StandardCharsets.UTF_8;
        if (encoding != null && encoding.length() > 0) {
            try {
                charset = Charset.forName(encoding);
            } catch (IllegalArgumentException e) {
                charset = StandardCharsets.UTF_8;
            }
        }
        return new BufferedReader(new InputStreamReader(in, charset));
    }
}
