/*
 * Collects written bytes in a TextBuffer and hands them to a DataSink in chunks once 131072 bytes
 * are held, plus whatever is left on flush or close.
 */
package ObroVo;

import java.io.IOException;
import java.io.OutputStream;

class BufferedStreamSink extends OutputStream
{
    private TextBuffer buffer;
    private DataSink sink;
    
    BufferedStreamSink(final DataSink sink) {
        this.buffer = new TextBuffer();
        this.sink = sink;
    }
    
    @Override
    public void write(final int b) throws IOException {
        this.buffer.append((byte)b);
        // The size check runs after appending, so a chunk can exceed the threshold: with 131000
        // bytes held, a 100-byte write sends all 131100 at once.
        if (this.buffer.length() >= 131072) {
            this.flush();
        }
    }
    
    @Override
    public void write(final byte[] b, final int start, final int length) throws IOException {
        this.buffer.append(StringUtil.copy(b, start, length), length);
        if (this.buffer.length() >= 131072) {
            this.flush();
        }
    }
    
    @Override
    public void flush() throws IOException {
        if (this.buffer.length() > 0) {
            this.sink.write(this.buffer);
            this.buffer.clear();
        }
    }
    
    @Override
    public void close() throws IOException {
        this.flush();
        this.buffer.clear();
        // an empty buffer is passed on last
        this.sink.write(this.buffer);
    }
}
