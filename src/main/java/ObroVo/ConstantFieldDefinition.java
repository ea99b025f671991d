/*
 * Column definition with fixed descriptor and flags whose value is its first child read as a
 * NameValueMessage.
 */
package ObroVo;

class ConstantFieldDefinition extends ColumnDefinition
{
	public ConstantFieldDefinition()
	{
		setDescriptor(createDescriptor(23L));
		setFlags (192);
	}

	public NameValueMessage getValue ()
	{
		return NameValueMessage.fromBase(getChild (0));
	}
}
