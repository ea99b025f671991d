/*
 * Collects written bytes in an in-memory buffer and stores the whole buffer into the Blob through
 * setBytes when the stream is closed. With append set, the blob's current bytes are copied in
 * first, so later writes extend them. After close, writes raise IOException and a second close
 * does nothing.
 */
package ObroVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class BlobOutputStream extends OutputStream {
    private Blob blob = null;
    private ByteArrayOutputStream buffer = null;

    public BlobOutputStream(Blob blob, boolean append) {
        this.blob = blob;
        this.buffer = new ByteArrayOutputStream();

        if (append) {
            byte[] bytes = blob.getBytes();
            if (bytes != null && bytes.length > 0)
                buffer.write(bytes, 0, bytes.length);
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Keeps only the low eight bits and delegates, so single-byte writes go through the same
        // closed-stream check.
        write(new byte[] { (byte) (b & 255) }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (buffer == null)
            throw new IOException("The stream is closed.");

        buffer.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (buffer != null) {
            buffer.flush();

            blob.setBytes(buffer.toByteArray());

            buffer.close();
            buffer = null;
        }
    }
}
