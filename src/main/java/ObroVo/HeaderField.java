package ObroVo;

/*
 * One header field: a name (also called its key), a value and a type code that its user gives
 * it. In a QPACK table its size is the length of the name and the value plus 32 (RFC 9204, 3.2.1).
 */
class HeaderField
{
	private String name = "";
	private String value = "";
	private int type = 0;

	public HeaderField()
	{
	}

	public HeaderField(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return name;
	}

	public void setKey(String key)
	{
		this.name = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/** The size of the entry in a QPACK table. */
	public long size()
	{
		return ByteUtils.toBytes(name).length + ByteUtils.toBytes(value).length + 32;
	}
}
