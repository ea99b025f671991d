package ObroVo;

/*
 * A STOP_SENDING frame (type 0x05): the receiver asks the peer to stop sending on a stream.
 */
class StopSendingFrame extends QuicFrame
{
	public long streamId;
	public long errorCode;

	public StopSendingFrame()
	{
		this.frameType = 0x05;
	}

	public StopSendingFrame(long streamId, long errorCode)
	{
		this.frameType = 0x05;
		this.streamId = streamId;
		this.errorCode = errorCode;
	}

	@Override
	public void read(ByteBuffer buf)
	{
		streamId = buf.readVarInt();
		errorCode = buf.readVarInt();
	}

	@Override
	public void write(ByteBuffer buf)
	{
		buf.writeVarInt(0x05);
		buf.writeVarInt(streamId);
		buf.writeVarInt(errorCode);
	}

	@Override
	public String toString()
	{
		return "STOP_SENDING: (StreamID: " + streamId + ", Error: " + errorCode + ")";
	}
}
