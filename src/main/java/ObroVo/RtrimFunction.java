/*
 * Implements RTRIM for exactly one argument, converting it to a string with a null default and
 * trimming its right end.
 */
package ObroVo;

import java.sql.Types;

public class RtrimFunction extends ScalarFunction
{
	public RtrimFunction()
	{
		super("RTRIM", Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(SessionHolder sess, Object[] args) throws Exception
	{
		validateArguments(args);
		return StringUtils.rtrim(ValueFormatter.asString(args[0], (String)null));
	}
}
