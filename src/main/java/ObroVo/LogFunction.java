/*
 * Implements LOG with one or two arguments and returns null for a null value.
 */
package ObroVo;

import java.sql.Types;

public class LogFunction extends ScalarFunction
{
	public LogFunction()
	{
		super("LOG", Types.DOUBLE, 1, 2);
	}

	@Override
	public Object evaluate(SessionHolder sess, Object[] args) throws Exception
	{
		validateArguments(args);
		
		if (isNull(args[0]))
			return null;

		double val = ValueFormatter.toDouble(args[0], 1.0);
		// The base defaults to e; LOG(8, 2) gives ln 8 / ln 2 = 3.
		double baseval = 2.718281828459045;

		if (args.length > 1)
			baseval = ValueFormatter.toDouble(args[1], 2.718281828459045);

		return toResult(Math.log(val) / Math.log(baseval));
	}
}
