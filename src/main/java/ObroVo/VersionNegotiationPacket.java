package ObroVo;

import java.util.Vector;

/*
 * A Version Negotiation packet (a long header with version 0): the versions the server supports.
 */
class VersionNegotiationPacket extends VersionedMessage
{
	private Vector versions = new Vector();

	@Override
	public int getType()
	{
		return 0;
	}

	public Vector getVersions()
	{
		return versions;
	}

	@Override
	public void encode(ByteBuffer buf, TlsContext context)
	{
		throw new AsnException(1012, "A client does not send Version Negotiation packets");
	}

	@Override
	public void decode(ByteBuffer buf, TlsContext context)
	{
		int start = buf.getPosition();
		readHeader(buf);
		versions = new Vector();
		while (buf.remaining() >= 4)
			versions.add(Long.valueOf(buf.readInt() & 0xffffffffL));
		buf.setPosition(buf.length());
		packetLength = buf.getPosition() - start;
	}

	@Override
	public String getTypeName()
	{
		return "VersionNegotiation";
	}
}
