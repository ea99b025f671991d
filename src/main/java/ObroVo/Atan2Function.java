/*
 * Implements the ATN2 scalar function: it parses two numeric string arguments, rejects negative
 * values, and returns Math.atan2 of them as a string.
 */
package ObroVo;

public class Atan2Function extends FunctionBase implements AttributeResolver {
	@Override
	public String evaluate(String[] args) throws ConnectorException2 {
		if (args.length != 2) 
			throw Messages.create("ATN2", "Two parameters are required.", new Object[0]);
	
		double x;
		double y;
		
		double[] resultReference = new double[1];
		
		if (!NumberUtils.tryParseDouble(args[0], resultReference))
			NumberUtils.reportInvalidDouble("ATN2", args[0]);
		if (resultReference[0] < 0)
			NumberUtils.reportNegativeNumber("ATN2", args[0]);
		// The first argument is y and the second is x, so ("1", "1") gives atan2(1, 1) =
		// 0.7853981633974483.
		y = resultReference[0];
		
		if (!NumberUtils.tryParseDouble(args[1], resultReference))
			NumberUtils.reportInvalidDouble("ATN2", args[1]);
		if (resultReference[0] < 0)
			NumberUtils.reportNegativeNumber("ATN2", args[1]);
		x = resultReference[0];
		
		return "" + Math.atan2(y, x);
	}
}
