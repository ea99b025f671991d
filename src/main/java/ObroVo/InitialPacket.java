package ObroVo;

/*
 * An Initial packet (long header type 0): carries the first CRYPTO frames, protected with keys
 * derived from the client's first destination connection ID; it also carries a token.
 */
class InitialPacket extends VersionedMessage
{
	private byte[] token = ByteConstants.EMPTY;

	public InitialPacket()
	{
		headerByte = 0xc0;
	}

	@Override
	public int getType()
	{
		return 0;
	}

	public void setToken(byte[] token)
	{
		this.token = token == null ? ByteConstants.EMPTY : token;
	}

	public byte[] getToken()
	{
		return token;
	}

	public byte[] getSourceConnectionId()
	{
		return srcAddress;
	}

	/** The destination connection ID, from which the Initial keys are derived. */
	public byte[] getInitialDcid()
	{
		return destAddress;
	}

	@Override
	public void encode(ByteBuffer buf, TlsContext context)
	{
		int start = buf.getPosition();
		writeHeader(buf);
		buf.writeVarBytes(token);
		protectPayload(buf, start, context.getKeys(0, true));
		packetLength = buf.getPosition() - start;
	}

	@Override
	public void decode(ByteBuffer buf, TlsContext context)
	{
		int start = buf.getPosition();
		readHeader(buf);
		token = buf.readBytes((int) buf.readVarInt());
		unprotectPayload(buf, start, context.getKeys(0, false));
		packetLength = buf.getPosition() - start;
	}
}
