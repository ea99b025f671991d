package ObroVo;

import java.time.LocalDateTime;

/**
 * Formats java.time values with the driver's date patterns (those of DateValue).
 */
class DateTimeUtils
{
	public static String format(LocalDateTime value, String pattern)
	{
		return DateFormatOptions.fromLocalDateTime(value).format(pattern);
	}
}
