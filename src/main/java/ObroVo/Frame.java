package ObroVo;

/*
 * An HTTP/3 frame (RFC 9114, 7.1): its type and length as variable-length integers, then the
 * payload. Subclasses build their payload in writeBody and parse it in readBody. Frame.read takes
 * the first complete frame off the front of a stream buffer.
 */
class Frame
{
	protected long type;
	protected byte[] payload = ByteConstants.EMPTY;

	public long getType()
	{
		return type;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public void setPayload(byte[] payload)
	{
		this.payload = (payload == null ? ByteConstants.EMPTY : payload);
	}

	/** Builds the payload from the frame's fields before it is written. */
	protected void writeBody()
	{
	}

	/** Parses the frame's fields from the payload after it is read. */
	protected void readBody()
	{
	}

	public void writeTo(ByteBuffer buf)
	{
		writeBody();
		buf.writeVarInt(type);
		buf.writeVarInt(payload.length);
		buf.writeBytes(payload);
	}

	/**
	 * Reads the frame at the position and removes its bytes from the buffer. Returns null, with
	 * the buffer left as it was, when the buffer does not hold the whole frame yet.
	 */
	public static Frame read(ByteBuffer buf)
	{
		int start = buf.getPosition();
		if (!hasVarInt(buf))
			return null;
		long frameType = buf.readVarInt();
		if (!hasVarInt(buf))
		{
			buf.setPosition(start);
			return null;
		}
		long length = buf.readVarInt();
		if (length > buf.remaining())
		{
			buf.setPosition(start);
			return null;
		}

		Frame frame;
		switch ((int) Math.min(frameType, Integer.MAX_VALUE))
		{
			case 0:
				frame = new DataFrame();
				break;
			case 1:
				frame = new HeadersFrame();
				break;
			case 4:
				frame = new Http3Settings();
				break;
			case 5:
				frame = new PushPromiseFrame();
				break;
			default:
				frame = new Frame();	// an unknown or reserved type, ignored by its reader
				break;
		}
		frame.type = frameType;
		frame.payload = buf.readBytes((int) length);
		frame.readBody();

		buf.remove(start, buf.getPosition() - start);
		buf.setPosition(start);
		return frame;
	}

	private static boolean hasVarInt(ByteBuffer buf)
	{
		if (buf.remaining() < 1)
			return false;
		int size = 1 << ((buf.getByte(buf.getPosition()) & 0xff) >> 6);
		return buf.remaining() >= size;
	}

	@Override
	public String toString()
	{
		return "[Http3.Frame] Type(0x" + Long.toHexString(type) + "), Length(" + payload.length + ")";
	}
}
