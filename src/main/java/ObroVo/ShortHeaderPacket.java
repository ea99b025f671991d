package ObroVo;

/*
 * A 1-RTT packet (short header, RFC 9000, 17.3): the destination connection ID, then the
 * protected packet number and frames, sealed with the application keys. The connection ID length
 * is not sent; ours are the 8-byte IDs that ByteChunkList makes.
 */
class ShortHeaderPacket extends QuicPacket
{
	static final int CONNECTION_ID_LENGTH = 8;

	private byte[] connectionId = ByteConstants.EMPTY;

	public ShortHeaderPacket()
	{
		headerByte = 0x40;
	}

	@Override
	public int getType()
	{
		return 2;
	}

	public void setConnectionId(byte[] connectionId)
	{
		this.connectionId = connectionId == null ? ByteConstants.EMPTY : connectionId;
	}

	public byte[] getConnectionId()
	{
		return connectionId;
	}

	@Override
	public void encode(ByteBuffer buf, TlsContext context)
	{
		int start = buf.getPosition();
		buf.writeByte(headerByte);
		buf.writeBytes(connectionId);
		protectPayload(buf, start, context.getKeys(2, true));
		packetLength = buf.getPosition() - start;
	}

	@Override
	public void decode(ByteBuffer buf, TlsContext context)
	{
		int start = buf.getPosition();
		headerByte = buf.readByte() & 0xff;
		connectionId = buf.readBytes(CONNECTION_ID_LENGTH);
		unprotectPayload(buf, start, context.getKeys(2, false));
		packetLength = buf.getPosition() - start;
	}

	@Override
	protected void appendDetails(StringBuilder builder)
	{
		builder.append("Dest(" + ByteUtils.toHex(connectionId) + ")");
	}
}
