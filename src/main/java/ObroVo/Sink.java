package ObroVo;

import java.io.IOException;

/**
 * Byte destination of the block output streams: the encoders write their coded bytes, and the
 * streams their headers and trailers, through it.
 */
interface Sink {
	void writeByte(int value) throws IOException;

	void writeBytes(byte[] block, int off, int len) throws IOException;

	/**
	 * With sync flush on, a flush also flushes the encoder, so that all data written so far can be
	 * decoded from the bytes that reached the destination.
	 */
	void setSyncFlush(boolean value);

	boolean isSyncFlush();

	void flush() throws IOException;

	void close() throws IOException;
}
