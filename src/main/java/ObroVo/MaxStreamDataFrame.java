package ObroVo;

/*
 * A MAX_STREAM_DATA frame (type 0x11): the most data the peer may send on one stream.
 */
class MaxStreamDataFrame extends QuicFrame
{
	public long streamId;
	public long maxStreamData;

	public MaxStreamDataFrame()
	{
		this.frameType = 0x11;
	}

	public MaxStreamDataFrame(long streamId, long maxStreamData)
	{
		this.frameType = 0x11;
		this.streamId = streamId;
		this.maxStreamData = maxStreamData;
	}

	@Override
	public void read(ByteBuffer buf)
	{
		streamId = buf.readVarInt();
		maxStreamData = buf.readVarInt();
	}

	@Override
	public void write(ByteBuffer buf)
	{
		buf.writeVarInt(0x11);
		buf.writeVarInt(streamId);
		buf.writeVarInt(maxStreamData);
	}

	@Override
	public String toString()
	{
		return "MAX_STREAM_DATA: (StreamID: " + streamId + ", Maximum Data: " + maxStreamData + ")";
	}
}
