package ObroVo;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Tests text against a regular expression for the MATCH formatter.
 */
public class StringMatcher
{
	/**
	 * args[0] is the pattern, args[1] the result when the pattern occurs in the value and args[2]
	 * the result when it does not ("true" and "false" when not given).
	 */
	public String match(String value, String[] args) throws ConnectorException2
	{
		if (args == null || args.length < 1)
			throw new ConnectorException2(StringUtils.getName(this), "You must set at least one parameter.");
		String matched = args.length > 1 ? args[1] : "true";
		String notMatched = args.length > 2 ? args[2] : "false";
		if (value == null)
			return notMatched;
		try
		{
			return Pattern.compile(args[0]).matcher(value).find() ? matched : notMatched;
		}
		catch (PatternSyntaxException e)
		{
			throw new ConnectorException2(StringUtils.getName(this), "Invalid regular expression: " + e.getDescription());
		}
	}
}
