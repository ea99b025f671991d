package ObroVo;

/*
 * A RESET_STREAM frame (type 0x04): the sender abandons a stream with an error code and the
 * final size of what it sent.
 */
class ResetStreamFrame extends QuicFrame
{
	public long streamId;
	public long errorCode;
	public long finalSize;

	public ResetStreamFrame()
	{
		this.frameType = 0x04;
	}

	public ResetStreamFrame(long streamId, long errorCode, long finalSize)
	{
		this.frameType = 0x04;
		this.streamId = streamId;
		this.errorCode = errorCode;
		this.finalSize = finalSize;
	}

	@Override
	public void read(ByteBuffer buf)
	{
		streamId = buf.readVarInt();
		errorCode = buf.readVarInt();
		finalSize = buf.readVarInt();
	}

	@Override
	public void write(ByteBuffer buf)
	{
		buf.writeVarInt(0x04);
		buf.writeVarInt(streamId);
		buf.writeVarInt(errorCode);
		buf.writeVarInt(finalSize);
	}

	@Override
	public String toString()
	{
		return "RESET_STREAM: (StreamID: " + streamId + ", Error: " + errorCode + ", FinalSize: " + finalSize + ")";
	}
}
