package ObroVo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
* GzipInputStream implements an input stream filter for reading compressed data in the GZIP file format.
*/
public class GzipInputStream
    extends BufferedDecodingInputStream {
    private static int trailerLength = 8;
    private String comment = "";
    private String fileName = "";
    private int modificationTime = 0;
    private long uncompressedSize = -1L;
    private InputStream rawStream = null;
    private long streamOffset = 0L;

    /**
	* Returns the file comment.
	* @return The comment string.
	*/
    String getComment() {
        return comment;
    }

    /**
	* Returns the file name.
	* @return The file name string.
	*/
    String getFileName() {
        return fileName;
    }

    /**
	* Returns the file’s original modification time.
	* @return The modification time in milliseconds.
	*/
    long getModificationTime() {
        return (long) modificationTime * 1000L;
    }

    private static PushbackInputStream toPushbackStream(InputStream stream, int bufferSize) {
        return stream instanceof PushbackInputStream ? (PushbackInputStream) stream : new PushbackInputStream(stream, bufferSize);
    }

    /**
	* Creates a new gzip input stream.
	* @param stream The source input stream.
	* @exception java.io.IOException if the stream could not be read.
	*/
    public GzipInputStream(InputStream stream) throws IOException {
        super(toPushbackStream(stream, 4096), new InflaterDecoder(), 4096);
        rawStream = stream;
        this.setCloseSource(true);
    }

    private String readNullTerminatedString(String encoding) throws IOException {
        BufferedOutput buffer = new BufferedOutput();
        int count = 0;
        int next;
        while((next = this.source.read()) > 0 && count++ < 500) {
            buffer.append((byte) (next & 255));
        }
        totalRead += (long) (count + (next > 0 ? 0 : 1));
        if(next == -1 || count == 500) {
            throw new AsnException(102, "File name unreadable.");
        }
        return StringUtil.isEmpty(encoding) ? StringUtil.localString(buffer.toByteArray()) : StringUtil.fromBytes(buffer.toByteArray(), encoding);
    }

    /**
	* This property returns true if the stream has available data, and false if it does not.
	* @return True if the stream has available data.
	*/
    public boolean hasAvailable() {
        try {
            return source.available() > 0;
        } catch(IOException ex) {
            return false;
        }
    }

    /**
	* Returns true once the stream is closed, so that no further member can be read from it.
	* @return True if the stream is closed.
	*/
    public boolean isAtEnd() {
        return closed;
    }

    /**
	* This property returns the original, uncompressed size of the data.
	* @return The original size, or -1 if it could not be read.
	*/
    long getUncompressedSize() {
        return uncompressedSize;
    }

    /**
	* Reads the uncompressed size from the last four bytes of the stream.
	*/
    public void readUncompressedSize() {
        try {
            if(!rawStream.markSupported() && !(rawStream instanceof FileInputStream)) {
                return;
            }
            if(rawStream.markSupported()) {
                rawStream.mark(rawStream.available() + 1);
            }
            long length = (long) rawStream.available() - 4L;
            long skipped = rawStream.skip(length);
            if(Math.abs(skipped) == length) {
                byte[] sizeBytes = new byte[4];
                rawStream.read(sizeBytes, 0, 4);
                uncompressedSize = (long) bytesToInt(sizeBytes, 0, 4) & 4294967295L;
                if(rawStream.markSupported()) {
                    rawStream.reset();
                } else {
                    rawStream.skip(-skipped - 4L);
                }
            } else if(rawStream.markSupported()) {
                rawStream.reset();
            } else {
                rawStream.skip(-skipped);
            }
        } catch(Exception ex) {
            ;
        }
    }

    /**
	* Reads the header from the GZIP stream.
	* @param encoding The encoding of the file name and comment; the default decoding is used when it is empty.
	* @exception java.io.IOException if the stream could not be read.
	*/
    public void readHeader(String encoding) throws IOException {
        if(this.source.read() != 31) {
            throw new AsnException(102, "The GZIP header is invalid.");
        } else if(this.source.read() != 139) {
            throw new AsnException(102, "The GZIP header is invalid.");
        } else if(this.source.read() != 8) {
            throw new AsnException(102, "The GZIP header is invalid.");
        } else {
            int flags = this.source.read();
            if((flags & 224) != 0) {
                throw new AsnException(102, "The GZIP header is invalid.");
            } else {
                totalRead += 4L;
                modificationTime = this.readLittleEndianInt();
                this.skipHeaderByte();
                this.skipHeaderByte();
                int nextByte;
                byte lengthLow;
                if((flags & 4) != 0) {
                    nextByte = this.source.read();
                    ++totalRead;
                    if(nextByte == -1) {
                        throw new AsnException(102, "The GZIP header is invalid.");
                    }
                    lengthLow = (byte) (nextByte & 255);
                    nextByte = this.source.read();
                    ++totalRead;
                    if(nextByte == -1) {
                        throw new AsnException(102, "The GZIP header is invalid.");
                    }
                    byte[] extraField = new byte[(lengthLow & 255) + ((nextByte & 255) << 8)];
                    for(int index = 0; index < extraField.length; ++index) {
                        this.skipHeaderByte();
                    }
                }
                if((flags & 8) != 0) {
                    fileName = this.readNullTerminatedString(encoding);
                }
                if((flags & 16) != 0) {
                    comment = this.readNullTerminatedString(encoding);
                }
                if((flags & 2) != 0) {
                    this.skipHeaderByte();
                    this.skipHeaderByte();
                }
                crc = new Crc32();
            }
        }
    }

    /**
	* Returns any bytes currently in the inflater’s lookahead buffer back to the input stream for reading.
	*/
    public void unreadTrailer() throws IOException {
        byte[] pending = decoder.getBufferedInput();
        ((PushbackInputStream) source).unread(pending, 0, pending.length);
        totalRead -= (long) pending.length;
        decoder = new InflaterDecoder();
    }

    @Override
    protected void onClose() throws IOException {
        byte[] trailer = this.readFooter(trailerLength);
        long storedCrc = (long) bytesToInt(trailer, 0, 4) & -1L;
        long storedSize = (long) bytesToInt(trailer, 4, 4) & 4294967295L;
        if(storedCrc != crc.getValue()) {
            throw new AsnException(127, "The CRC-32 checksum is incorrect.");
        }
    }

    /**
	* Closes the input stream and releases any resources.
	* @exception java.io.IOException if the CRC checksum does not match.
	*/
    @Override
    public void close() throws IOException {
        if(!closed) {
            boolean crcMismatch = expectedCrc != 0 && crc != null && expectedCrc != crc.getValue();
            if(closeSource) {
                source.close();
            }
            closed = true;
            if(crcMismatch) {
                throw new AsnException(127, "The CRC checksum is incorrect.");
            }
        }
    }
}
