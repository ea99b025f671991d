package ObroVo;

import java.time.LocalTime;

/**
 * A time of day without a date, formatted with the driver's date patterns (those of DateValue) as
 * that time on 0001-01-01; FormatOptions carries the pattern.
 */
class TimePartValue
{
	private final LocalTime time;

	public TimePartValue(LocalTime time)
	{
		this.time = time;
	}

	public static FormatOptions createOptions()
	{
		return new FormatOptions();
	}

	public String format(FormatOptions options)
	{
		DateValue value = new DateValue(1, 1, 1, time.getHour(), time.getMinute(), time.getSecond(), time.getNano() / 1000000);
		return value.format(options.pattern);
	}

	@Override
	public String toString()
	{
		return time.toString();
	}

	/**
	 * How a TimePartValue is written: the pattern, HH:mm:ss unless set.
	 */
	public static class FormatOptions
	{
		public String pattern = "HH:mm:ss";
	}
}
