/*
 * Returns the last index of args[0] in the cell value at or before a start index. args[1] is
 * parsed with a default of the last position and clamped to 0..length-1. For "abcabc", "b" and
 * start 9, the search starts at 5 and returns 4.
 */
package ObroVo;

/*
	Returns the position of the last occurrence of a substring, searching backward from an optional start index.
 */
public class LastIndexOfFunction extends FunctionBase
	implements AttributeResolver
{

	public LastIndexOfFunction()
	{
		super();
	}

	@Override
	public String evaluate(String cellValue, String[] args) throws ConnectorException2
	{
		if (args.length < 1)
			throw new ConnectorException2(StringUtils.getName(this), "You must set at least one parameter.");

		int start = args.length > 1 ? StringUtils.parseInt(args[1], cellValue.length() - 1) : cellValue.length() - 1;
		start = Math.min(start, cellValue.length() - 1);
		start = Math.max(start, 0);

		return StringUtils.valueOf(cellValue.lastIndexOf(args[0], start));
	}
}
