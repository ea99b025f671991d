package ObroVo;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer that also writes 4-byte big-endian integers, as HeaderBlock reads them.
 */
class ByteOutput extends ByteArrayOutputStream {

	public void writeInt(int value) {
		write(value >>> 24);
		write(value >>> 16);
		write(value >>> 8);
		write(value);
	}
}
