package ObroVo;

/*
 * Returns the first index of args[0] in a value, searching forward from an optional start index
 * args[1] (default 0, clamped to 0..length). The counterpart of LastIndexOfFunction; -1 when the
 * text is not found.
 */
public class StringHelper
{
	public String indexOf(String value, String[] args) throws ConnectorException2
	{
		if (args == null || args.length < 1)
			throw new ConnectorException2(StringUtils.getName(this), "You must set at least one parameter.");

		int start = args.length > 1 ? StringUtils.parseInt(args[1], 0) : 0;
		start = Math.max(Math.min(start, value.length()), 0);

		return StringUtils.valueOf(value.indexOf(args[0], start));
	}
}
