/*
 * Lets callers read at most limit bytes from another byte-array stream, counting the bytes
 * consumed in position. The superclass is built over an empty array, so its own buffer is never
 * read, and every read path goes to source. The single-byte read, the bulk read, skip and
 * available each check position against limit before they reach source. readAllBytes and
 * transferTo drain through the bulk read in 8192-byte chunks, so they also stop at the limit.
 */
package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LimitedInputStream extends ByteArrayInputStream {
    private int limit;
    private int position;
    private ByteArrayInputStream source;

    public LimitedInputStream(ByteArrayInputStream source, int limit) {
        super(new byte[0]);
        this.limit = limit;
        this.position = 0;
        this.source = source;
    }

    @Override
    public synchronized int read() {
        int result = -1;

        // Once position reaches limit, -1 is returned without touching source, so end of stream is
        // reported at the limit even when source still has bytes.
        if (this.position < this.limit) {
            result = this.source.read();
        }

        if (result != -1) {
            this.position++;
        }

        return result;
    }

    @Override
    public int read(byte [] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    @Override
    public synchronized int read(byte [] buff, int offset, int len) {
        int result = -1;

        // A request that fits is passed through whole, e.g. position 90, limit 100, len 10 asks
        // source for 10 bytes. A request that does not fit is cut down to limit - position, e.g.
        // position 95 with len 10 asks for only 5.
        if (this.position + len <= this.limit) {
            result = this.source.read(buff, offset, len);
            if (result != 0 && result != -1) {
                this.position += len;
            }
        } 
        else {
            // At or past the limit, end of stream is reported instead of asking source for zero
            // bytes, which would return 0.
            if (this.position >= this.limit) {
                return -1;
            }
            result = this.source.read(buff, offset, this.limit - this.position);
            if (result != 0 && result != -1) {
                this.position = this.limit;
            }
        }

        return result;
    }

    @Override
    public long skip(long n) {
        // A skip past the limit is clamped to limit - position, and in both branches position
        // advances only by what source actually skipped.
        if (this.position + n <= this.limit) {
            long skipped = this.source.skip(n);
            this.position += (int) skipped;
            return skipped;
        } 
        else {
            long skipped = this.limit - this.position;
            long actual = this.source.skip(skipped);
            this.position += (int) actual;
            return actual;
        }
    }

    @Override
    public synchronized int available() {
        // Reports the smaller of the bytes left before the limit and the bytes source still holds.
        return Math.min(this.limit - this.position, this.source.available());
    }

    @Override
    public synchronized byte[] readAllBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        // The loop stops as soon as read returns -1, at the limit or at the end of source.
        while ((n = read(chunk, 0, chunk.length)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public synchronized long transferTo(OutputStream out) throws IOException {
        long total = 0;
        byte[] chunk = new byte[8192];
        int n;
        // Same draining loop as readAllBytes, but it also sums the bytes written, so the return
        // value counts only bytes within the limit.
        while ((n = read(chunk, 0, chunk.length)) > 0) {
            out.write(chunk, 0, n);
            total += n;
        }
        return total;
    }
}
