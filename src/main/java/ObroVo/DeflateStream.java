package ObroVo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/*
 * Raw deflate (RFC 1951) output stream whose flush ends the data written so far with a sync
 * flush, so that each flushed piece can be inflated at once; it ends with an empty stored block
 * (0, 0, 0xFF, 0xFF).
 */
class DeflateStream extends DeflaterOutputStream
{
    public DeflateStream(final OutputStream out) {
        super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true), true);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        }
        finally {
            this.def.end();
        }
    }
}
