package ObroVo;

/*
 * PADDING frames (type 0x00): a run of zero bytes, each one a frame; kept as one frame of the
 * run's length.
 */
class PaddingFrame extends QuicFrame
{
	private int length;

	public PaddingFrame()
	{
		this(1);
	}

	/** A run of length zero bytes; a length below 1 writes nothing. */
	public PaddingFrame(int length)
	{
		this.frameType = 0x00;
		this.length = length;
	}

	@Override
	public void read(ByteBuffer buf)
	{
		length = 1;
		while (buf.remaining() > 0 && buf.getByte(buf.getPosition()) == 0)
		{
			buf.readByte();
			length++;
		}
	}

	@Override
	public void write(ByteBuffer buf)
	{
		for (int i = 0; i < length; i++)
			buf.writeByte(0);
	}

	@Override
	public String toString()
	{
		return "PADDING: (Length: " + Math.max(length, 0) + ")";
	}
}
