package ObroVo;

/*
 * A MAX_STREAMS frame (type 0x12 for bidirectional, 0x13 for unidirectional streams): how many
 * streams of the kind the peer may open in all.
 */
class MaxStreamsFrame extends QuicFrame
{
	public long maxStreams;

	public MaxStreamsFrame()
	{
		this.frameType = 0x12;
	}

	public MaxStreamsFrame(boolean bidirectional, long maxStreams)
	{
		this.frameType = bidirectional ? 0x12 : 0x13;
		this.maxStreams = maxStreams;
	}

	@Override
	public void read(ByteBuffer buf)
	{
		maxStreams = buf.readVarInt();
	}

	@Override
	public void write(ByteBuffer buf)
	{
		buf.writeVarInt(frameType);
		buf.writeVarInt(maxStreams);
	}

	@Override
	public String toString()
	{
		return "MAX_STREAMS: (" + (frameType == 0x12 ? "Bidi" : "Uni") + ", Maximum Streams: " + maxStreams + ")";
	}
}
