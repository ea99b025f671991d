/*
 * LAST_N_MONTHS filter covering whole months, with both range ends formatted by the config's
 * secondary endpoint.
 */
package ObroVo;

/**
 * Operator to fetch data for last N months
 */
class RelativeDateFilter extends FilterOperator
{

	public RelativeDateFilter(ClientConfig properties)
	{
		super(properties);
	}

	@Override
	public String getName()
	{
		return "LAST_N_MONTHS";
	}

	@Override
	public ParameterInfo getRangeStart()
	{
		DateValue value = new DateValue();
		// Both ends fall at midnight on day 1. With count 3 and a fresh DateValue in month 5, the
		// start is day 1 of month 2 and the end is day 1 of month 5, so that month is left out.
		value.addMonths(-1 * this.count);
		DateValue rangeStart = new DateValue(value.getYear(), value.getMonth(), 1, 0, 0, 0);
		return new ParameterInfo(DataType.DATETIME, this.config.getSecondaryEndpoint().format(rangeStart));
	}

	@Override
	public ParameterInfo getRangeEnd()
	{
		DateValue value = new DateValue();
		DateValue rangeEnd = new DateValue(value.getYear(), value.getMonth(), 1, 0, 0, 0);
		return new ParameterInfo(DataType.DATETIME, this.config.getSecondaryEndpoint().format(rangeEnd));
	}
}
