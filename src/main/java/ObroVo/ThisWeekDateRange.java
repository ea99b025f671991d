package ObroVo;

/**
 * Date range operator for the current week.
 * 
 *
 */
class ThisWeekDateRange extends FilterOperator {
	// ////////////////////////////////////////////////////////////////////////////
	// PUBLIC SECTION
	public ThisWeekDateRange(ClientConfig connection) {
		super(connection);
	}

	@Override
	public String getName() {
		return "THIS_WEEK";
	}

	/**
	 * Gets the left side of the BETWEEN statement.
	 * 
	 * @return First operand
	 */
	@Override
	public ParameterInfo getRangeStart() {
		DateValue date = new DateValue();
		date.addDays(-1 * date.getDayOfWeek());
		DateValue start = new DateValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		ParameterInfo r = new ParameterInfo(DataType.DATETIME,
				config.getSecondaryEndpoint().format(start));
		return r;
	}

	/**
	 * Gets the right side of the BETWEEN statement.
	 * 
	 * @return Second operand.
	 */
	@Override
	public ParameterInfo getRangeEnd() {
		DateValue date = new DateValue();
		date.addDays(7 - date.getDayOfWeek());
		DateValue end = new DateValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		ParameterInfo r = new ParameterInfo(DataType.DATETIME,
				config.getSecondaryEndpoint().format(end));
		return r;
	}
}
