package ObroVo;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A growable byte buffer of the protocol code: appends bytes and ranges, gives them back whole
 * or from an offset, and drops consumed parts from its front. Also holds byte array
 * comparisons.
 */
public class BufferedOutput extends ByteArrayOutputStream {

	public BufferedOutput() {
		super();
	}

	public BufferedOutput(int capacity) {
		super(Math.max(capacity, 32));
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/** Comparison whose time does not depend on where the arrays differ (for MACs and tags). */
	public static boolean constantTimeEquals(byte[] a, byte[] b) {
		return MessageDigest.isEqual(a, b);
	}

	public static boolean endsWith(byte[] data, byte[] suffix) {
		if (data == null || suffix == null || suffix.length > data.length) {
			return false;
		}
		int offset = data.length - suffix.length;
		for (int i = 0; i < suffix.length; i++) {
			if (data[offset + i] != suffix[i]) {
				return false;
			}
		}
		return true;
	}

	public void append(byte b) {
		write(b);
	}

	public void append(byte[] data) {
		write(data, 0, data.length);
	}

	/** Appends data[start..end). */
	public void append(byte[] data, int start, int end) {
		write(data, start, end - start);
	}

	/** Appends data[start..end). */
	public void writeRange(byte[] data, int start, int end) {
		write(data, start, end - start);
	}

	@Override
	public void write(byte[] data) {
		write(data, 0, data.length);
	}

	public int length() {
		return size();
	}

	public byte byteAt(int index) {
		return buf[index];
	}

	/** The internal array; only its first length() bytes are content. */
	public byte[] getBuffer() {
		return buf;
	}

	public byte[] getBytes() {
		return toByteArray();
	}

	public byte[] toBytes() {
		return toByteArray();
	}

	/** The content from the offset on. */
	public byte[] copyFrom(int offset) {
		return Arrays.copyOfRange(buf, offset, count);
	}

	/** Removes length bytes from the offset on. */
	public void remove(int offset, int length) {
		int end = Math.min(count, offset + length);
		System.arraycopy(buf, end, buf, offset, count - end);
		count -= end - offset;
	}

	/**
	 * Drops the complete lines once the last read (data) has been examined: everything up to
	 * the last line break within that read goes, the open last line stays for the next read.
	 */
	public void consume(byte[] data) {
		for (int i = count - 1; i >= Math.max(0, count - data.length); i--) {
			if (buf[i] == '\n') {
				remove(0, i + 1);
				return;
			}
		}
	}
}
