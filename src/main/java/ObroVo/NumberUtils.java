package ObroVo;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers of the formatter functions: reading numeric parameters without exceptions,
 * reporting parameters that are no valid numbers, and rounding to a number of decimals.
 */
public class NumberUtils
{
	/**
	 * Reads a decimal number into result[0]; false when the text is no number.
	 */
	public static boolean tryParseDouble(String text, double[] result)
	{
		if (text == null)
			return false;
		try
		{
			result[0] = Double.parseDouble(text.trim());
			return !Double.isNaN(result[0]);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Reads a whole number into result[0]; false when the text is no integer.
	 */
	public static boolean tryParseInt(String text, int[] result)
	{
		if (text == null)
			return false;
		try
		{
			result[0] = Integer.parseInt(text.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	public static void reportInvalidDouble(String function, String value) throws ConnectorException2
	{
		throw Messages.create(function, "The value [{0}] is not a valid number.", new Object[] { value });
	}

	public static void reportInvalidInteger(String function, String value) throws ConnectorException2
	{
		throw Messages.create(function, "The value [{0}] is not a valid integer.", new Object[] { value });
	}

	public static void reportNegativeNumber(String function, String value) throws ConnectorException2
	{
		throw Messages.create(function, "The value [{0}] must not be negative.", new Object[] { value });
	}

	/**
	 * The value rounded half up to the given number of decimals (tens, hundreds... when negative).
	 */
	public static double round(int decimals, double value)
	{
		return scale(decimals, value, RoundingMode.HALF_UP);
	}

	/**
	 * The value cut to the given number of decimals, toward zero.
	 */
	public static double truncate(int decimals, double value)
	{
		return scale(decimals, value, RoundingMode.DOWN);
	}

	private static double scale(int decimals, double value, RoundingMode mode)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return BigDecimal.valueOf(value).setScale(decimals, mode).doubleValue();
	}
}
