package ObroVo;

/*
 * A QUIC frame (RFC 9000, 12.4 and 19). The frame type is a variable-length integer; write puts
 * the type and the fields, read takes the fields after the type, which QuicFrame.parse has read
 * and set. getSize is the number of bytes the frame takes in a packet.
 */
abstract class QuicFrame
{
	protected int frameType;

	public int getType()
	{
		return frameType;
	}

	/** Reads the fields that follow the frame type. */
	public abstract void read(ByteBuffer buf);

	/** Writes the frame type and the fields. */
	public abstract void write(ByteBuffer buf);

	public int getSize()
	{
		ByteBuffer buf = new ByteBuffer();
		write(buf);
		return buf.length();
	}

	/** ACK, PADDING and CONNECTION_CLOSE frames do not ask for an acknowledgement. */
	public boolean isAckEliciting()
	{
		return frameType != 0x00 && frameType != 0x02 && frameType != 0x03 && frameType != 0x1c && frameType != 0x1d;
	}

	/** Reads the next frame of a packet payload. */
	public static QuicFrame parse(ByteBuffer buf)
	{
		long type = buf.readVarInt();
		QuicFrame frame;
		switch ((int) Math.min(type, Integer.MAX_VALUE))
		{
			case 0x00: frame = new PaddingFrame(); break;
			case 0x01: frame = new PingFrame(); break;
			case 0x02:
			case 0x03: frame = new AckFrame(); break;
			case 0x04: frame = new ResetStreamFrame(); break;
			case 0x05: frame = new StopSendingFrame(); break;
			case 0x06: frame = new CryptoFrame(); break;
			case 0x07: frame = new NewTokenMessage(); break;
			case 0x08: case 0x09: case 0x0a: case 0x0b:
			case 0x0c: case 0x0d: case 0x0e: case 0x0f: frame = new StreamFrame(); break;
			case 0x10: frame = new MaxDataFrame(); break;
			case 0x11: frame = new MaxStreamDataFrame(); break;
			case 0x12:
			case 0x13: frame = new MaxStreamsFrame(); break;
			case 0x14: frame = new DataBlockedFrame(); break;
			case 0x15: frame = new StreamDataBlockedFrame(); break;
			case 0x16: case 0x17: case 0x19: frame = new ControlFrame(1, 0); break;	// STREAMS_BLOCKED, RETIRE_CONNECTION_ID
			case 0x18: frame = new NewConnectionIdFrame(); break;
			case 0x1a: frame = new PathChallengeFrame(); break;
			case 0x1b: frame = new ControlFrame(0, 8); break;	// PATH_RESPONSE
			case 0x1c:
			case 0x1d: frame = new ConnectionCloseFrame(); break;
			case 0x1e: frame = new ControlFrame(0, 0); break;	// HANDSHAKE_DONE
			default:
				throw new AsnException(0x07, "Unknown frame type: 0x" + Long.toHexString(type));
		}
		frame.frameType = (int) type;
		frame.read(buf);
		return frame;
	}

	/** A frame kept as its numbers and bytes: the frames that are only recognised. */
	static class ControlFrame extends QuicFrame
	{
		private final long[] values;
		private byte[] data;

		ControlFrame(int valueCount, int dataLength)
		{
			this.values = new long[valueCount];
			this.data = new byte[dataLength];
		}

		@Override
		public void read(ByteBuffer buf)
		{
			for (int i = 0; i < values.length; i++)
				values[i] = buf.readVarInt();
			data = buf.readBytes(data.length);
		}

		@Override
		public void write(ByteBuffer buf)
		{
			buf.writeVarInt(frameType);
			for (int i = 0; i < values.length; i++)
				buf.writeVarInt(values[i]);
			buf.writeBytes(data);
		}

		@Override
		public String toString()
		{
			return "FRAME(0x" + Integer.toHexString(frameType) + ")" + (values.length > 0 ? ": (" + values[0] + ")" : "");
		}
	}
}
