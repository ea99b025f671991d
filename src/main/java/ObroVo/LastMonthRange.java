package ObroVo;

class LastMonthRange extends FilterOperator
{
	public LastMonthRange(ClientConfig properties)
	{
		super(properties);
	}

	@Override
	public String getCode()
	{
		return "LAST_MONTH";
	}

	@Override
	public TypedValue getValue()
	{
		DateValue now = new DateValue();
		now.addMonths(-1);
		DateValue firstDay = new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
		return new TypedValue(DataType.DATETIME, properties.getDateFormatter().format(firstDay));
	}

	@Override
	public TypedValue getDefault()
	{
		DateValue now = new DateValue();
		DateValue firstDay = new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
		return new TypedValue(DataType.DATETIME, properties.getDateFormatter().format(firstDay));
	}
}
