package ObroVo;

/**
 * Turns binary data into text and back in a chosen format; the format in use is 8, hexadecimal
 * digits (two a byte). process(2) encodes the decoded data, process(1) decodes the encoded data.
 */
class DataEncoder {
	public static final int HEX = 8;

	private final Object owner;
	private final Object lock;
	private int format = HEX;
	private byte[] decoded = TcpClient.EMPTY_BYTES;
	private byte[] encoded = TcpClient.EMPTY_BYTES;

	DataEncoder(Object owner, Object lock) {
		this.owner = owner;
		this.lock = lock == null ? this : lock;
	}

	public void setFormat(int format) {
		if (format != HEX)
			throw new AsnException(202, "Unsupported encoding format: " + format + ".");
		this.format = format;
	}

	public void setDecodedData(byte[] data) {
		decoded = data == null ? TcpClient.EMPTY_BYTES : data;
	}

	public byte[] getDecodedData() {
		return decoded;
	}

	public void setEncodedData(byte[] data) {
		encoded = data == null ? TcpClient.EMPTY_BYTES : data;
	}

	public byte[] getEncodedData() {
		return encoded;
	}

	/** 1 decodes the encoded data, 2 encodes the decoded data. */
	public void process(int direction) {
		synchronized (lock) {
			if (direction == 2) {
				byte[] out = new byte[decoded.length * 2];
				for (int i = 0; i < decoded.length; i++) {
					out[2 * i] = (byte) Character.toUpperCase(Character.forDigit((decoded[i] >> 4) & 15, 16));
					out[2 * i + 1] = (byte) Character.toUpperCase(Character.forDigit(decoded[i] & 15, 16));
				}
				encoded = out;
			} else if (direction == 1) {
				if (encoded.length % 2 != 0)
					throw new AsnException(202, "Invalid hex data: odd length.");
				byte[] out = new byte[encoded.length / 2];
				for (int i = 0; i < out.length; i++)
					out[i] = HexDecoder.decodeByte(encoded, 2 * i);
				decoded = out;
			} else {
				throw new AsnException(202, "Invalid direction: " + direction + ".");
			}
		}
	}
}
