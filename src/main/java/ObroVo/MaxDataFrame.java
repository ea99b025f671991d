package ObroVo;

/*
 * A MAX_DATA frame (type 0x10): the most data the peer may send on the connection.
 */
class MaxDataFrame extends QuicFrame
{
	public long maxData;

	public MaxDataFrame()
	{
		this.frameType = 0x10;
	}

	public MaxDataFrame(long maxData)
	{
		this.frameType = 0x10;
		this.maxData = maxData;
	}

	@Override
	public void read(ByteBuffer buf)
	{
		maxData = buf.readVarInt();
	}

	@Override
	public void write(ByteBuffer buf)
	{
		buf.writeVarInt(0x10);
		buf.writeVarInt(maxData);
	}

	@Override
	public String toString()
	{
		return "MAX_DATA: (Maximum Data: " + maxData + ")";
	}
}
