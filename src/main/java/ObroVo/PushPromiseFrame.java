package ObroVo;

/*
 * An HTTP/3 PUSH_PROMISE frame (type 5): a push ID, then the encoded field section of the promised
 * request. getPayload returns the field section.
 */
class PushPromiseFrame extends Frame
{
	private long pushId = 0;
	private byte[] fieldSection = ByteConstants.EMPTY;

	public PushPromiseFrame()
	{
		type = 5L;
	}

	public long getPushId()
	{
		return pushId;
	}

	@Override
	public byte[] getPayload()
	{
		return fieldSection;
	}

	@Override
	protected void readBody()
	{
		ByteBuffer bb = new ByteBuffer(payload);
		pushId = bb.readVarInt();
		fieldSection = bb.readRemaining();
	}

	@Override
	protected void writeBody()
	{
		ByteBuffer bb = new ByteBuffer();
		bb.writeVarInt(pushId);
		bb.writeBytes(fieldSection);
		payload = bb.toByteArray();
	}

	@Override
	public String toString()
	{
		return "[Http3.PushPromise] Length(" + payload.length + "), PushId(" + pushId + ")";
	}
}
