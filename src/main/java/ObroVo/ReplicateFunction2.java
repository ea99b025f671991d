/*
 * REPLICATE(value, count) returns the value's text repeated count times, so ('ab', 3) gives
 * 'ababab'.
 */
package ObroVo;

import java.sql.Types;

public class ReplicateFunction2 extends ScalarFunction
{
	public ReplicateFunction2()
	{
		super("REPLICATE", Types.VARCHAR, 2, 2);
	}
	
	@Override
	public Object evaluate(SessionHolder session, Object[] parameters) throws Exception
	{
		validateArguments(parameters);
		
		if (ReplicateFunction2.isNull(parameters[0]))
		{
			return("");
		}
		
		int repeat = 0;
		String value;
		StringBuffer buffer;
		
		repeat = ReplicateFunction2.converter.toInt(parameters[1], 0);
		
		// A null value gives an empty string and is checked first, while a count below 1 gives
		// null; so does a count that cannot be converted, since its default is 0.
		if (repeat < 1)
		{
			return(null);
		}
		
		buffer = new StringBuffer();
		value = ReplicateFunction2.converter.asString(parameters[0], (String) null);
		
		// Repeat the value the number of times specified
		while (repeat > 0)
		{
			buffer.append(value);
			repeat--;
		}
		
		return(buffer.toString());
	}
}
