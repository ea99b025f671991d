/*
 * Holds a circular byte buffer for produced output. Literal bytes come in through writeByte,
 * earlier bytes are repeated by distance and length through copyMatch, and peekByte reads back
 * past bytes. Bytes between flushPos and writePos are sent to output whenever the write position
 * reaches the buffer end, and also on close or setOutput. init must run before any write, because
 * it allocates the buffer.
 */
package ObroVo;

import java.io.IOException;
import java.io.OutputStream;

public class OutputWindow {
	OutputStream output;
	int bufferSize = 0;
	byte[] buffer;
	int flushPos;
	int writePos;

	public void init(int windowSize) {
		// The existing buffer is reused when the size is unchanged, and both positions restart at
		// 0.
		if ((this.buffer == null) || (this.bufferSize != windowSize))
			this.buffer = new byte[windowSize];

		this.bufferSize = windowSize;
		this.flushPos = (this.writePos = 0);
	}

	public void setOutput(OutputStream stream) throws IOException {
		close();
		this.output = stream;
	}

	public void close() throws IOException {
		flushBuffer();
		this.output = null;
	}

	/**
	 * Passing true leaves both positions untouched.
	 */
	public void reset(boolean skipPadding) {
		if (!skipPadding)
			this.flushPos = (this.writePos = 0);
	}

	public void flushBuffer() throws IOException {
		int availableBytes = this.writePos - this.flushPos;
		if (availableBytes == 0) {
			return;
		}

		this.output.write(this.buffer, this.flushPos, availableBytes);

		// Wrapping to 0 after a full buffer is flushed lets later writes start again at the front.
		if (this.writePos >= this.bufferSize) {
			this.writePos = 0;
		}

		this.flushPos = this.writePos;
	}

	public void copyMatch(int distance, int length) throws IOException {
		if (length == 0)
			return;

		// Distance 0 means the last byte written. With writePos 2, distance 4 and bufferSize 16,
		// pos is -3 and wraps to 13. Copying one byte at a time lets a match overlap its own
		// output, so distance 0 with length 3 repeats the last byte three times.
		int pos = this.writePos - distance - 1;
		if (pos < 0)
			pos += this.bufferSize;
		do {
			if (pos >= this.bufferSize) {
				pos = 0;
			}
			this.buffer[(this.writePos++)] = this.buffer[(pos++)];

			if (this.writePos >= this.bufferSize)
				flushBuffer();
		} while (--length != 0);
	}

	public void writeByte(byte symbol) throws IOException {
		this.buffer[(this.writePos++)] = symbol;
		if (this.writePos >= this.bufferSize)
			flushBuffer();
	}

	public byte peekByte(int distance) {
		int pos = this.writePos - distance - 1;
		if (pos < 0)
			pos += this.bufferSize;
		return this.buffer[pos];
	}
}
