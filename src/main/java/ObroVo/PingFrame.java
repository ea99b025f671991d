package ObroVo;

/*
 * A PING frame (type 0x01): no fields; it asks the peer for an acknowledgement.
 */
class PingFrame extends QuicFrame
{
	public PingFrame()
	{
		this.frameType = 0x01;
	}

	@Override
	public void read(ByteBuffer buf)
	{
	}

	@Override
	public void write(ByteBuffer buf)
	{
		buf.writeVarInt(0x01);
	}

	@Override
	public String toString()
	{
		return "PING";
	}
}
