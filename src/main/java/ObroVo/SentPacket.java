package ObroVo;

/*
 * A packet that was sent and not yet acknowledged or declared lost: when it went out, whether it
 * asks for an acknowledgement, and size, the bytes it counts in flight (0 when it asks for none).
 */
class SentPacket
{
	private final QuicPacket packet;
	public final int size;
	public final long timeSent;
	public final boolean ackEliciting;

	public SentPacket(QuicPacket packet, long timeSent)
	{
		this.packet = packet;
		this.timeSent = timeSent;
		this.ackEliciting = packet.isAckEliciting();
		this.size = ackEliciting ? packet.getPacketLength() : 0;
	}

	public QuicPacket getPacket()
	{
		return packet;
	}

	public long getPacketNumber()
	{
		return packet.getPacketNumber();
	}
}
