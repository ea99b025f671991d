package ObroVo;

/*
 * A Handshake packet (long header type 2): the CRYPTO frames of the TLS handshake after the
 * ServerHello, protected with the handshake keys.
 */
class HandshakePacket extends VersionedMessage
{
	public HandshakePacket()
	{
		headerByte = 0xe0;
	}

	@Override
	public int getType()
	{
		return 1;
	}

	@Override
	public void encode(ByteBuffer buf, TlsContext context)
	{
		int start = buf.getPosition();
		writeHeader(buf);
		protectPayload(buf, start, context.getKeys(1, true));
		packetLength = buf.getPosition() - start;
	}

	@Override
	public void decode(ByteBuffer buf, TlsContext context)
	{
		int start = buf.getPosition();
		readHeader(buf);
		unprotectPayload(buf, start, context.getKeys(1, false));
		packetLength = buf.getPosition() - start;
	}
}
