package ObroVo;

/*
 * An HTTP/3 SETTINGS frame (type 4) that carries one setting, SETTINGS_MAX_FIELD_SECTION_SIZE
 * (0x6): the largest field section the sender accepts.
 */
class HeaderListSizeSetting extends Frame
{
	private long value = 0;

	public HeaderListSizeSetting()
	{
		type = 4L;
	}

	public long getValue()
	{
		return value;
	}

	public void setValue(long value)
	{
		this.value = value;
	}

	@Override
	protected void writeBody()
	{
		ByteBuffer body = new ByteBuffer();
		body.writeVarInt(6L);
		body.writeVarInt(value);
		setPayload(body.toByteArray());
	}

	@Override
	protected void readBody()
	{
		ByteBuffer body = new ByteBuffer(payload);
		if (body.readVarInt() == 6L)
			value = body.readVarInt();
	}

	@Override
	public String toString()
	{
		return "[Http3.Settings] Length(" + payload.length + "), MaxFieldSectionSize(" + value + ")";
	}
}
