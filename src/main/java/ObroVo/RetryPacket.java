package ObroVo;

/*
 * A Retry packet (long header type 3): the server's new connection ID and a token for the next
 * Initial, then a 16-byte integrity tag over the packet (RFC 9001, 5.8). It is not encrypted.
 */
class RetryPacket extends VersionedMessage
{
	private byte[] retryToken = ByteConstants.EMPTY;
	private byte[] integrityTag = ByteConstants.EMPTY;
	private byte[] retryHeader = ByteConstants.EMPTY;

	public RetryPacket()
	{
		headerByte = 0xf0;
	}

	@Override
	public int getType()
	{
		return 0;
	}

	public byte[] getRetryToken()
	{
		return retryToken;
	}

	public byte[] getIntegrityTag()
	{
		return integrityTag;
	}

	/** The packet without its integrity tag. */
	public byte[] getRetryHeader()
	{
		return retryHeader;
	}

	public byte[] getSourceConnectionId()
	{
		return srcAddress;
	}

	@Override
	public void encode(ByteBuffer buf, TlsContext context)
	{
		throw new AsnException(1012, "A client does not send Retry packets");
	}

	@Override
	public void decode(ByteBuffer buf, TlsContext context)
	{
		int start = buf.getPosition();
		readHeader(buf);
		int tokenLength = buf.remaining() - TlsContext.TAG_LENGTH;
		if (tokenLength < 0)
			throw new AsnException(1011, "Retry packet too short");
		retryToken = buf.readBytes(tokenLength);
		retryHeader = buf.copyBytes(start, buf.getPosition() - start);
		integrityTag = buf.readBytes(TlsContext.TAG_LENGTH);
		packetLength = buf.getPosition() - start;
	}
}
