/*
 * TRUNC(value [, places]) cuts a number toward zero to the given count of decimal places and
 * returns a BigDecimal; a null value gives null.
 */
package ObroVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

public class TruncateFunction extends ScalarFunction
{
	public TruncateFunction()
	{
		super("TRUNC", Types.DECIMAL, 1, 2);
	}
	
	@Override
	public Object evaluate(SessionHolder session, Object[] parameters) throws Exception
	{
		BigDecimal amount;
		
		validateArguments(parameters);
		
		// If the first value is null, return null
		if (TruncateFunction.isNull(parameters[0]))
		{
			return(null);
		}
		
		// Number of decimal places, 0 unless given
		int places = 0;
		
		// Places defaults to 0, and a negative count truncates left of the point: 1234.5 with -2
		// gives 1.2E+3.
		if (parameters.length > 1)
		{
			places = TruncateFunction.converter.toInt(parameters[1], 0);
		}
		
		// Convert the value to a BigDecimal
		if (parameters[0] instanceof BigDecimal)
		{
			amount = (BigDecimal)parameters[0];
		}
		else if (parameters[0] instanceof String)
		{
			amount = new BigDecimal((String)parameters[0]);
		}
		else if (parameters[0] instanceof Double)
		{
			// valueOf works from the double's shortest decimal text, so 0.1 stays 0.1 rather than
			// its binary expansion; floats take the same route through their own text.
			amount = BigDecimal.valueOf(((Double)parameters[0]).doubleValue());
		}
		else if (parameters[0] instanceof Float)
		{
			amount = new BigDecimal(((Float)parameters[0]).toString());
		}
		else if (parameters[0] instanceof Long)
		{
			amount = new BigDecimal(((Long)parameters[0]).longValue());
		}
		else if (parameters[0] instanceof Integer)
		{
			amount = new BigDecimal(((Integer)parameters[0]).intValue());
		}
		else if (parameters[0] instanceof Short)
		{
			amount = new BigDecimal(((Short)parameters[0]).shortValue());
		}
		else
		{
			// Types not listed, such as Byte or BigInteger, end here; a string that is no number
			// has already failed in the BigDecimal constructor.
			throw ProtocolMessages.formatException("Function", ProtocolMessages.format("The parameter is not a numeric."), new Object[0]);
		}

		// DOWN drops extra digits toward zero, so with 2 places 3.789 gives 3.78 and -3.789 gives
		// -3.78; shorter values are padded, so 2.5 becomes 2.50.
		amount = amount.setScale(places, RoundingMode.DOWN);
		
		return(amount);
	}
}
