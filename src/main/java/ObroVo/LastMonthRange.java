/*
 * Filter operator named LAST_MONTH. Its start is day 1, with zero time fields, of the month before
 * now. Its end is day 1 of the current month. Both are DATETIME parameters formatted by the
 * config's secondary endpoint.
 */
package ObroVo;

class LastMonthRange extends FilterOperator
{
	public LastMonthRange(ClientConfig properties)
	{
		super(properties);
	}

	@Override
	public String getName()
	{
		return "LAST_MONTH";
	}

	@Override
	public ParameterInfo getRangeStart()
	{
		DateValue now = new DateValue();
		now.addMonths(-1);
		DateValue firstDay = new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
		return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(firstDay));
	}

	@Override
	public ParameterInfo getRangeEnd()
	{
		DateValue now = new DateValue();
		DateValue firstDay = new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
		return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(firstDay));
	}
}
