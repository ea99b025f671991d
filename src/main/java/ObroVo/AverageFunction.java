/*
 * Averages its parameters as decimals: the converted values are summed and the total is divided by
 * the parameter count.
 */
package ObroVo;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageFunction implements AttributeResolver
{
	@Override
	public String resolveAttribute(String[] params, String[] fields) throws ConnectorException2
	{
		BigDecimal total = BigDecimal.ZERO;
		
		for (int i = 0; i < params.length; i++)
		{
			total = total.add(StringUtils.toDecimal(params[i], BigDecimal.ZERO));
		}
		
		// DECIMAL128 rounds to 34 digits, so 1/3 does not throw; "2", "3", "7" give 12/3 = 4.
		return StringUtils.formatDecimal(total.divide(BigDecimal.valueOf(params.length), MathContext.DECIMAL128));
	}
}
