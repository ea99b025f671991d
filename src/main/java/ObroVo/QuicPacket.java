package ObroVo;

import java.util.Vector;

/*
 * A QUIC packet (RFC 9000, 17) with its frames. Subclasses write and read their header; the
 * payload protection is shared (RFC 9001, 5): the packet number (always sent in 4 bytes) and the
 * frames are sealed with the AEAD keys of the packet's level, then the first byte and the packet
 * number are masked with the header protection key. getType is the packet number space:
 * 0 Initial, 1 Handshake, 2 application data.
 */
class QuicPacket
{
	private static final int PN_LENGTH = 4;

	protected int headerByte;
	protected long packetNumber = 0;
	protected int packetLength = 0;
	protected Vector frames = new Vector();

	/** The packet number space by the header: 0 Initial (and Retry), 1 Handshake, 2 application data. */
	public int getType()
	{
		if ((headerByte & 0x80) == 0)
			return 2;
		switch ((headerByte >> 4) & 3)
		{
			case 1: return 2;
			case 2: return 1;
			default: return 0;
		}
	}

	/** Writes the packet; each kind of packet writes its own header. */
	public void encode(ByteBuffer buf, TlsContext context)
	{
		throw new AsnException(1012, getTypeName() + " packets are not written by " + getClass().getName());
	}

	public void decode(ByteBuffer buf, TlsContext context)
	{
		throw new AsnException(1012, getTypeName() + " packets are not read by " + getClass().getName());
	}

	public int getLevel()
	{
		return getType();
	}

	public String getTypeName()
	{
		if ((headerByte & 0x80) == 0)
			return "1-RTT";
		switch ((headerByte >> 4) & 3)
		{
			case 0: return "Initial";
			case 1: return "0-RTT";
			case 2: return "Handshake";
			default: return "Retry";
		}
	}

	public long getPacketNumber()
	{
		return packetNumber;
	}

	public void setPacketNumber(long packetNumber)
	{
		this.packetNumber = packetNumber;
	}

	/** The bytes the packet took when it was last encoded or decoded. */
	public int getPacketLength()
	{
		return packetLength;
	}

	public Vector getFrames()
	{
		return frames;
	}

	public int getFrameCount()
	{
		return frames.size();
	}

	public void addFrame(QuicFrame frame)
	{
		frames.add(frame);
	}

	public boolean isAckEliciting()
	{
		for (int i = 0; i < frames.size(); i++)
		{
			if (((QuicFrame) frames.get(i)).isAckEliciting())
				return true;
		}
		return false;
	}

	/** The first byte of the next packet with the form bits: 0x40 for a short header, else the long header type bits (0xc0 Initial, 0xd0 0-RTT, 0xe0 Handshake, 0xf0 Retry). */
	public static int peekType(ByteBuffer buf)
	{
		int b = buf.getByte(buf.getPosition()) & 0xff;
		return (b & 0x80) == 0 ? 0x40 : (b & 0xf0);
	}

	/** Reads and unprotects the next packet of a datagram. */
	public static QuicPacket parse(ByteBuffer buf, TlsContext context)
	{
		int start = buf.getPosition();
		int b = buf.getByte(start) & 0xff;
		QuicPacket packet;
		if ((b & 0x80) == 0)
			packet = new ShortHeaderPacket();
		else
		{
			long version = 0;
			for (int i = 1; i <= 4; i++)
				version = (version << 8) | (buf.getByte(start + i) & 0xff);
			if (version == 0)
				packet = new VersionNegotiationPacket();
			else
			{
				switch ((b >> 4) & 3)
				{
					case 0: packet = new InitialPacket(); break;
					case 1: packet = new ZeroRttPacket(); break;
					case 2: packet = new HandshakePacket(); break;
					default: packet = new RetryPacket(); break;
				}
			}
		}
		packet.decode(buf, context);
		return packet;
	}

	/**
	 * Writes the rest of the packet after the header that starts at packetStart: the length (long
	 * headers), the packet number and the sealed frames, then applies header protection.
	 */
	protected void protectPayload(ByteBuffer buf, int packetStart, TlsContext.PacketKeys keys)
	{
		if (keys == null)
			throw new AsnException(1010, "The keys of the " + getTypeName() + " packet are not available");

		ByteBuffer plain = new ByteBuffer();
		for (int i = 0; i < frames.size(); i++)
			((QuicFrame) frames.get(i)).write(plain);

		boolean longHeader = (headerByte & 0x80) != 0;
		if (longHeader)
			buf.writeVarInt(PN_LENGTH + plain.length() + TlsContext.TAG_LENGTH);
		int pnOffset = buf.getPosition();
		buf.writeInt((int) packetNumber);
		int first = (headerByte & ~0x03) | (PN_LENGTH - 1);
		buf.setByte(packetStart, (byte) first);

		byte[] header = buf.copyBytes(packetStart, pnOffset + PN_LENGTH - packetStart);
		buf.writeBytes(keys.seal(packetNumber, header, plain.toByteArray()));

		byte[] mask = keys.headerMask(buf.copyBytes(pnOffset + 4, 16));
		buf.setByte(packetStart, (byte) (first ^ (mask[0] & (longHeader ? 0x0f : 0x1f))));
		for (int i = 0; i < PN_LENGTH; i++)
			buf.setByte(pnOffset + i, (byte) (buf.getByte(pnOffset + i) ^ mask[1 + i]));
	}

	/**
	 * Reads the rest of the packet after the header that starts at packetStart: removes header
	 * protection, recovers the full packet number, opens the payload and parses its frames.
	 */
	protected void unprotectPayload(ByteBuffer buf, int packetStart, TlsContext.PacketKeys keys)
	{
		if (keys == null)
			throw new AsnException(1010, "The keys of the " + getTypeName() + " packet are not available");

		boolean longHeader = (headerByte & 0x80) != 0;
		int length = longHeader ? (int) buf.readVarInt() : buf.remaining();
		int pnOffset = buf.getPosition();
		if (length < 20 || length > buf.remaining())
			throw new AsnException(1011, "Invalid " + getTypeName() + " packet length: " + length);

		byte[] mask = keys.headerMask(buf.copyBytes(pnOffset + 4, 16));
		int first = (buf.getByte(packetStart) & 0xff) ^ (mask[0] & (longHeader ? 0x0f : 0x1f));
		int pnLength = (first & 0x03) + 1;

		byte[] header = buf.copyBytes(packetStart, pnOffset + pnLength - packetStart);
		header[0] = (byte) first;
		long truncated = 0;
		for (int i = 0; i < pnLength; i++)
		{
			int pnByte = (buf.getByte(pnOffset + i) ^ mask[1 + i]) & 0xff;
			header[pnOffset - packetStart + i] = (byte) pnByte;
			truncated = (truncated << 8) | pnByte;
		}
		headerByte = first;
		packetNumber = decodePacketNumber(keys.largestPacketNumber, truncated, pnLength * 8);

		byte[] sealed = buf.copyBytes(pnOffset + pnLength, length - pnLength);
		byte[] plain = keys.open(packetNumber, header, sealed);
		if (packetNumber > keys.largestPacketNumber)
			keys.largestPacketNumber = packetNumber;
		buf.setPosition(pnOffset + length);

		frames = new Vector();
		ByteBuffer payload = new ByteBuffer(plain);
		while (payload.remaining() > 0)
			frames.add(QuicFrame.parse(payload));
	}

	// RFC 9000, A.3: the packet number closest to the next expected one with these low bits
	static long decodePacketNumber(long largest, long truncated, int bits)
	{
		long expected = largest + 1;
		long window = 1L << bits;
		long half = window / 2;
		long candidate = (expected & ~(window - 1)) | truncated;
		if (candidate <= expected - half && candidate < (1L << 62) - window)
			return candidate + window;
		if (candidate > expected + half && candidate >= window)
			return candidate - window;
		return candidate;
	}

	/** The length, then what the subclass adds (appendDetails). */
	protected void appendHeader(StringBuilder builder)
	{
		builder.append("Len(" + packetLength + ")");
		StringBuilder details = new StringBuilder();
		appendDetails(details);
		if (details.length() > 0)
			builder.append(", ").append(details);
	}

	protected void appendDetails(StringBuilder builder)
	{
	}

	protected void appendFrames(StringBuilder builder)
	{
		builder.append(", Frames[");
		for (int i = 0; i < frames.size(); i++)
			builder.append(i > 0 ? "; " : "").append(frames.get(i).toString());
		builder.append("]");
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("[" + getTypeName() + "] ");
		appendHeader(sb);
		sb.append(", PkNum(" + packetNumber + ")");
		appendFrames(sb);
		return sb.toString();
	}
}
