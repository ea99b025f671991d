package ObroVo;

/*
 * A STREAM_DATA_BLOCKED frame (type 0x15): the sender has data for a stream but the stream's
 * flow control limit stops it.
 */
class StreamDataBlockedFrame extends QuicFrame
{
	public long streamId;
	public long maxStreamData;

	public StreamDataBlockedFrame()
	{
		this.frameType = 0x15;
	}

	public StreamDataBlockedFrame(long streamId, long maxStreamData)
	{
		this.frameType = 0x15;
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
		buf.writeVarInt(0x15);
		buf.writeVarInt(streamId);
		buf.writeVarInt(maxStreamData);
	}

	@Override
	public String toString()
	{
		return "STREAM_DATA_BLOCKED: (StreamID: " + streamId + ", Maximum Data: " + maxStreamData + ")";
	}
}
