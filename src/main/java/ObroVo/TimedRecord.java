/*
 * Column definition over a field list. Field 0 holds a long timestamp that reads as 0 by default,
 * field 1 holds an active flag, and field 2 holds the kind.
 */
package ObroVo;

class TimedRecord extends ColumnDefinition
{
	public long getTimestamp()
	{
		return this.toLong(this.getField(0), 0L);
	}

	public NameValueMessage getKind()
	{
		return NameValueMessage.fromBase(this.getField(2));
	}

	public void setTimestamp(long timestamp)
	{
		this.setField(this.wrapLong(timestamp), 0);
	}

	public void setActive(boolean active)
	{
		this.setField(this.wrapBoolean(active), 1);
	}

	public TimedRecord()
	{
		this.setDescriptor(this.createDescriptor(22L));
		this.setFlags(192);
	}
}
