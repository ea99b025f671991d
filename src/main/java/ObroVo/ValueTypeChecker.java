package ObroVo;

/**
 * Checks a string value that is written to a column of another type.
 */
class ValueTypeChecker
{
	/**
	 * True when the value is text that cannot be read as a date, a time or a timestamp.
	 */
	public static boolean isPlainText(ValueExpression value)
	{
		String text = value == null ? null : value.getParameter().getString(null);
		if (text == null)
		{
			return false;
		}
		try
		{
			DateValue.parse(text);
			return false;
		}
		catch (RuntimeException e)
		{
			return true;
		}
	}
}
