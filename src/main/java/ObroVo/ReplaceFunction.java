/*
 * Implements REPLACE(text, old, new): null if any argument is null or the text is empty, the text
 * unchanged if old is empty, otherwise the result of StringUtils.replace.
 */
package ObroVo;

import java.sql.Types;

public class ReplaceFunction extends ScalarFunction
{
	public ReplaceFunction()
	{
		super("REPLACE", Types.VARCHAR, 3, 3);
	}

	@Override
	public Object evaluate(SessionHolder context, Object[] args) throws Exception
	{
		validateArguments(args);

		if(isNull(args[0]) || isNull(args[1]) || isNull(args[2]))
			return null;

		String mainString = converter.asString(args[0], (String)null);

		if(StringUtils.isNullOrEmpty(mainString))
			return null;

		String oldStr = converter.asString(args[1], (String)null);

		if(StringUtils.isNullOrEmpty(oldStr))
			return mainString;

		return StringUtils.replace(mainString, oldStr, converter.asString(args[2], (String)null));
	}
}
