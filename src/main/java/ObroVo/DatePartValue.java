package ObroVo;

import java.time.LocalDate;

/**
 * A date without a time of day, formatted with the driver's date patterns (those of DateValue) as
 * that date at midnight.
 */
class DatePartValue
{
	private final LocalDate date;

	public DatePartValue(LocalDate date)
	{
		this.date = date;
	}

	public String format(String pattern)
	{
		return new DateValue(date.getYear(), date.getMonthValue(), date.getDayOfMonth()).format(pattern);
	}

	@Override
	public String toString()
	{
		return date.toString();
	}
}
