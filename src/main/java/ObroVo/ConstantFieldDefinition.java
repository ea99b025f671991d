package ObroVo;

class ConstantFieldDefinition extends ColumnDefinition
{
	public ConstantFieldDefinition()
	{
		setType(createType (23L));
		setFlags (192);
	}

	public NameValueMessage getValue ()
	{
		return NameValueMessage.fromBase(getChild (0));
	}
}
