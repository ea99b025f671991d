package ObroVo;

import java.io.ByteArrayOutputStream;

/**
 * Encodes bytes as text for a query string. Mode 3 is percent encoding: every byte is written
 * as %XX (a blank as %20) except the bytes that the level keeps: letters and digits at level 1,
 * also '-', '.', '_' and '*' at level 2.
 */
public class ByteEncoder {
	public static final int MODE_PERCENT = 3;

	private final Object lock;
	private byte[] input = new byte[0];
	private int mode = MODE_PERCENT;
	private int level = 1;

	public ByteEncoder(Logger listener, Object lock) {
		this.lock = lock == null ? this : lock;
	}

	public void setInput(byte[] input) {
		this.input = input == null ? new byte[0] : input;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public byte[] getOutput() throws AsnException {
		synchronized (this.lock) {
			if (this.mode != MODE_PERCENT) {
				throw new AsnException(this.mode, "Unsupported encoding mode " + this.mode + ".");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(this.input.length * 3);
			for (byte b : this.input) {
				int c = b & 0xff;
				if (keeps(c)) {
					out.write(c);
				} else {
					out.write('%');
					out.write(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
					out.write(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
				}
			}
			return out.toByteArray();
		}
	}

	private boolean keeps(int c) {
		boolean alphanumeric = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
		if (alphanumeric) {
			return true;
		}
		return this.level >= 2 && (c == '-' || c == '.' || c == '_' || c == '*');
	}
}
