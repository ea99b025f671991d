/*
 * Output stream that compresses written bytes through a DeflateEncoder into a BufferedCodecStream
 * wrapped around the given stream. The StreamingEncoder built from m gets this object as its sink,
 * so the blocks it hands to its sink arrive through write2 and are passed on to the encoder's
 * writeBlock.
 */
package ObroVo;

import java.io.IOException;
import java.io.OutputStream;

class BufferedOutputWriter extends FilterBlockOutputStream implements ByteSink {

    public BufferedOutputWriter(OutputStream outputStream, int m, ByteSink service) throws IOException {
        this.sink = new BufferedCodecStream(outputStream, service);
        StreamingEncoder e = new StreamingEncoder(m);
        e.setSink(this);
        this.encoder = new DeflateEncoder(sink, e);
        this.headerWritten = true;
    }

    @Override
    protected void writeHeader() throws IOException {
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        encoder.write(b, off, len);
    }

    @Override
    protected void writeTrailer() throws IOException {
    }

    /**
     * ByteSink#write2 implementation.
     */
    @Override
    public void write2(byte[] buf, int offset, int ptr) {
        try {
            encoder.writeBlock(buf, ptr);
        } catch (IOException ex) {
            // write2 declares no checked exception, so an IOException from the encoder is rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }
    }
}
