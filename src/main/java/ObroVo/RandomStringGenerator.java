/*
 * Builds a random string of the requested length (default 8) that mixes digits and letters by
 * position.
 */
package ObroVo;

public class RandomStringGenerator extends FunctionBase implements AttributeResolver
{
	@Override
	public String evaluate(String columnType, String[] arg) throws ConnectorException2
	{
		int length = 8;
		// Only a single argument is parsed, and any parse failure keeps 8.
		if(arg.length == 1)
		{
			try{
				length = StringUtils.parseInt(arg[0], 8);
			} catch (Exception ex)
			{
				//Ignore and keep default
			}
		}

		String result = "";
		for(int i = 0; i < length; i++)
		{
			// Even positions get digits, odd multiples of 3 get uppercase and other odd positions
			// get lowercase; length 8 gives digit, lower, digit, upper, digit, lower, digit,
			// lower.
			if(i % 2 == 0)
			{
				// number				
				result += (char)('0' + StringUtils.randomInt(10));
			} else if (i % 3 == 0)
			{
				// capital letter
				result += (char)('A' + StringUtils.randomInt(26));
			} else
			{ // small letter
				result += (char)('a' + StringUtils.randomInt(26));
			}
		}
		return result;
	}
}
