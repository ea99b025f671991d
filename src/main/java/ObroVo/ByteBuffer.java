package ObroVo;

/*
 * The byte buffer of the QUIC and HTTP/3 code: a HeaderBlock (one position for reads and writes,
 * big-endian numbers) that adds the QUIC variable-length integers (RFC 9000, 16: two high bits give
 * a length of 1, 2, 4 or 8 bytes), transport parameters (id, length, value) and raw byte writes.
 * Unlike HeaderBlock, writeBytes writes the bytes without a length before them.
 */
class ByteBuffer extends HeaderBlock
{
	public ByteBuffer()
	{
		super();
	}

	public ByteBuffer(byte[] data)
	{
		super(data);
	}

	/** The number of bytes a variable-length integer of this value takes. */
	public static int varIntSize(long value)
	{
		if (value < 0 || value > 0x3fffffffffffffffL)
			throw new AsnException(512, "Value out of the variable-length integer range: " + value);
		if (value < 64)
			return 1;
		if (value < 16384)
			return 2;
		if (value < 1073741824L)
			return 4;
		return 8;
	}

	public long readVarInt()
	{
		int first = readByte() & 0xff;
		int size = 1 << (first >> 6);
		long value = first & 0x3f;
		for (int i = 1; i < size; i++)
			value = (value << 8) | (readByte() & 0xff);
		return value;
	}

	public long readVarLong()
	{
		return readVarInt();
	}

	public long readVarint()
	{
		return readVarInt();
	}

	/** A transport parameter value: its length, then the number inside. */
	public long readValue()
	{
		int length = (int) readVarInt();
		int start = getPosition();
		long value = readVarInt();
		if (getPosition() - start != length)
			throw new AsnException(512, "Invalid transport parameter length: " + length);
		return value;
	}

	/** The bytes from the position to the end. */
	public byte[] readRemaining()
	{
		return readBytes(remaining());
	}

	public void writeVarInt(long value)
	{
		int size = varIntSize(value);
		int prefix = (size == 1 ? 0 : size == 2 ? 0x40 : size == 4 ? 0x80 : 0xc0);
		for (int i = size - 1; i >= 0; i--)
		{
			int b = (int) (value >>> (8 * i)) & 0xff;
			writeByte(i == size - 1 ? (b | prefix) : b);
		}
	}

	public void writeVarint(long value)
	{
		writeVarInt(value);
	}

	public void writeVarLong(long value)
	{
		writeVarInt(value);
	}

	/** A 4-byte number. */
	public void writeInt(long value)
	{
		writeInt((int) value);
	}

	/** Raw bytes, without a length before them. */
	@Override
	public void writeBytes(byte[] bytes)
	{
		if (bytes != null)
			append(bytes);
	}

	public void write(byte[] bytes, int offset, int count)
	{
		append(bytes, offset, count);
	}

	/** The bytes with their length as a variable-length integer before them. */
	public void writeVarBytes(byte[] bytes)
	{
		byte[] value = (bytes == null ? ByteConstants.EMPTY : bytes);
		writeVarInt(value.length);
		append(value);
	}

	public void writeLengthPrefixed(byte[] bytes)
	{
		writeVarBytes(bytes);
	}

	/** A transport parameter with a number value: id, length of the value, value. */
	public void writeParam(int id, int value)
	{
		writeVarInt(id);
		writeVarInt(varIntSize(value));
		writeVarInt(value);
	}

	/** Removes count bytes at offset; the position moves back with the bytes after them. */
	public void remove(int offset, int count)
	{
		byte[] all = toByteArray();
		if (offset < 0 || count < 0 || offset + count > all.length)
			throw new AsnException(512, "Invalid range to remove: " + offset + "+" + count);
		int position = getPosition();
		clear();
		append(all, 0, offset);
		append(all, offset + count, all.length - offset - count);
		setPosition(position <= offset ? position : Math.max(offset, position - count));
	}

	/** Empties the buffer. */
	public void reset()
	{
		clear();
	}

	public int size()
	{
		return length();
	}

	public byte[] toBytes()
	{
		return toByteArray();
	}

	public byte[] getBuffer()
	{
		return toByteArray();
	}
}
