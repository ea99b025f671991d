package ObroVo;

import java.nio.charset.StandardCharsets;

/*
 * A CONNECTION_CLOSE frame: type 0x1c (a transport error, with the type of the frame that caused
 * it) or 0x1d (closed by the application), an error code and a reason phrase.
 */
class ConnectionCloseFrame extends QuicFrame
{
	public long errorCode;
	public long offendingFrameType;
	public byte[] reasonBytes = ByteConstants.EMPTY;

	public ConnectionCloseFrame()
	{
		this.frameType = 0x1c;
	}

	public ConnectionCloseFrame(int type, long errorCode, String reason, int offendingFrameType)
	{
		this.frameType = type;
		this.errorCode = errorCode;
		this.reasonBytes = reason == null ? ByteConstants.EMPTY : reason.getBytes(StandardCharsets.UTF_8);
		this.offendingFrameType = offendingFrameType;
	}

	public String getReason()
	{
		return new String(reasonBytes, StandardCharsets.UTF_8);
	}

	@Override
	public void read(ByteBuffer buf)
	{
		errorCode = buf.readVarInt();
		if (frameType == 0x1c)
			offendingFrameType = buf.readVarInt();
		reasonBytes = buf.readBytes((int) buf.readVarInt());
	}

	@Override
	public void write(ByteBuffer buf)
	{
		buf.writeVarInt(frameType);
		buf.writeVarInt(errorCode);
		if (frameType == 0x1c)
			buf.writeVarInt(offendingFrameType);
		buf.writeVarBytes(reasonBytes);
	}

	@Override
	public String toString()
	{
		return "CONNECTION_CLOSE: (Error: " + errorCode + (frameType == 0x1c ? ", FrameType: " + offendingFrameType : "") + ", Reason: " + getReason() + ")";
	}
}
