package ObroVo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

class GzipWriter extends FilterBlockOutputStream {
	long bytesWritten;

	// output GZIP header identification
	private static byte[] GZIP_HEADER = { 0x1f, (byte) 0x8b };

	// value to be used for MTIME header field (LE encoded)
	long modificationTime = 0;
	private String comment = "";
	private String fileName = "";
	private String charset = "";
	private Crc32 crc = new Crc32();

	void setModificationTime(long modificationTime) {
		// set specific modification time
		// standard is seconds since 1.1.1970 - we get milliseconds
		this.modificationTime = modificationTime / 1000;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	GzipWriter(OutputStream outStream, String charset, ByteSink sink) {
		// creates GZIP Writer for an existing and open output stream
		super();
		this.sink = new BufferedCodecStream(outStream, sink);
		this.encoder = new DeflateEncoder(this.sink);
		this.headerWritten = false;
		this.bytesWritten = 0;
		this.charset = charset;
	}

	// write GZIP header after the underlying stream is opened, but before the
	// first byte is written
	@Override
	protected void writeHeader() throws IOException {
		// write GZIP header
		sink.writeBytes(GZIP_HEADER, 0, 2);

		// Z_DEFLATED as compression method
		sink.writeByte(8);

		// extra header fields
		int ef = 0;

		// add check for comment (FCOMMENT)
		if (comment.length() > 0) {
			ef |= 0x10;
		}

		// add check for fname (FNAME)
		if (fileName.length() > 0) {
			ef |= 8;
		}

		// flush out header
		sink.writeByte(ef);

		if (modificationTime == 0) {
			setModificationTime((new Date()).getTime());
		}

		// LE: modification time in seconds
		writeSingle((int) (modificationTime & 0xFFFFFFFF));

		// no extra flags
		sink.writeByte(0);
		// OS = unknown
		sink.writeByte(0xff);

		// own name
		if (fileName.length() > 0) {
			// filename and comment should now be written with the correct
			// charset
			byte[] fileName = null;
			if (StringUtil.isNullOrEmpty(charset)) {
				fileName = StringUtil.toBytes(this.fileName);
			} else {
				fileName = StringUtil.toBytes(this.fileName, charset);
			}
			sink.writeBytes(fileName, 0, fileName.length);
			// write zero byte
			sink.writeByte(0);
		}
		// other comment
		if (comment.length() > 0) {
			byte[] comment = null;
			if (StringUtil.isNullOrEmpty(charset)) {
				comment = StringUtil.toBytes(this.comment);
			} else {
				comment = StringUtil.toBytes(this.comment,  charset);
			}
			sink.writeBytes(comment, 0, comment.length);
			// write zero byte
			sink.writeByte(0);
		}

	}

	// overridden write => keeps the byte count and CRC updated
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
		crc.update(b, off, len);
		bytesWritten += len;
	}

	// GZIP format requires explicit addition of the CRC and the size after
	// the compressed data
	@Override
	protected void writeTrailer() throws IOException {
		// LE: CRC
		writeSingle((int) (crc.getValue() & 0xFFFFFFFFL));

		// LE: number of bytes (modulo 2^32)
		writeSingle((int) (bytesWritten & 0xFFFFFFFFL));
	}

}
