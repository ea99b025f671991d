/*
 * A decoding buffered stream that registers itself with its decoder when built and passes
 * closeChildOnClose to setCloseSource; closeQuietly performs one buffer fill and discards any
 * IOException.
 */
package ObroVo;

import java.io.IOException;
import java.io.InputStream;

public class CallbackInputStream extends BufferedDecodingInputStream {
    public CallbackInputStream(InputStream stream, StreamDecoder decoder, int estimatedBufferLen, int maxBufferLen, boolean closeChildOnClose) {
        super(stream, decoder, estimatedBufferLen);
        setCloseSource(closeChildOnClose);
        decoder.attach(this);
    }

    public void closeQuietly() {
        try {
            this.fillBuffer();
        } catch (IOException e) {
        }

    }
}
