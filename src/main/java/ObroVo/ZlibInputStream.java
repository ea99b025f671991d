/*
 * Decompresses a zlib-wrapped deflate stream: the two-byte header is validated, the base class
 * inflates the body, and every byte returned to callers is added to an Adler-32 checksum that is
 * compared with the four-byte trailer when the stream closes.
 */
package ObroVo;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends BufferedDecodingInputStream {
    private static int CHECKSUM_LENGTH = 4;
    private boolean headerRead = false;
    private Adler32Checksum adler = new Adler32Checksum();

    public ZlibInputStream(InputStream source) throws IOException {
        this(source, true);
    }

    public ZlibInputStream(InputStream source, boolean hasHeader) throws IOException {
        super(source, new InflaterDecoder(), 4096);

        if (hasHeader)
            readZlibHeader();
    }

    public void readZlibHeader() throws IOException {
        int cmf = this.source.read();
        if (cmf == -1)
            throw new IOException("The ZLIB header is invalid.");

        int flg = this.source.read();
        if (flg == -1)
            throw new IOException("The ZLIB header is invalid.");

        // Rejects headers whose low CMF nibble is not 8, whose window field exceeds 7, or that
        // request a preset dictionary.
        if ((cmf & 0x0F) != 8) // deflate
            throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");

        if (cmf > 127) // LZ77 window size should not exceed 32k
            throw new IOException("Unsupported LZ77 window size.");

        if (((flg & 0x20)) == 32) // any preset dictionaries are unsupported
            throw new IOException("Dictionaries are not supported.");

        // check the headers checksum
        if (((cmf << 8) + flg) % 31 != 0) // not a mod 31 -> error
            throw new IOException("FCHECK value is incorrect.");

        // Both bytes are counted only after every check passes; header 0x78 0x9C passes FCHECK
        // because 0x789C is 30876, which is 31 times 996.
        this.totalRead += 2;
        this.headerRead = true;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // headerRead stays false when the stream is built with hasHeader false, so the first read
        // still parses a header here.
        if (!this.headerRead)
            readZlibHeader();
        
        int bytesRead = super.read(buffer, offset, length);
        if (bytesRead > 0)
            adler.write(buffer, offset, bytesRead);

        return bytesRead;
    }

    @Override
    protected void onClose() throws IOException {
        byte[] expectedChecksum = this.readFooter(CHECKSUM_LENGTH);
        byte[] actualChecksum = adler.toBytes();

        // The trailer's length bounds the comparison, and a single differing byte fails the stream
        // on close.
        for (int i = 0; i < expectedChecksum.length; i++) {
            if (expectedChecksum[i] != actualChecksum[i])
                throw new AsnException(127, "The Adler-32 checksum is incorrect.");
        }
    }
}
