package ObroVo;

import java.text.DecimalFormat;

/**
 * ROUND function: rounds or truncates a number to a given
 * number of decimals.
 */
public class RoundFunction2 extends FunctionBase implements AttributeResolver
{
	/**
	 * Evaluates the ROUND function.
	 *
	 * @param args the value, the number of decimals and an optional truncate flag
	 * @return the rounded or truncated value as a string
	 */
	@Override
	public String evaluate(String[] args) throws ConnectorException2
	{
            
		if (args.length < 2)
		{
			throw Messages.create("ROUND", "You must set at least two parameters.");
                }
		if (args.length > 3)
		{
			throw Messages.create("ROUND", "You can set at most three parameters.");
		}
                
                //Get number of decimals;
                int nDec = 0;                
                int prec = args[0].indexOf('.');

                if (prec > -1) {
                    nDec = args[0].substring(prec + 1).length();
                }
        
                double[] argIn1 = new double[1];
                if (!NumberUtils.tryParseDouble(args[0], argIn1))
                {
                        // the string does not represent a numeric value, so throw an exception
                        NumberUtils.reportInvalidDouble("ROUND", args[0]);
                }

                // handle parameter 2
                int[] argIn2 = new int[1];

                if (!NumberUtils.tryParseInt(args[1], argIn2))
                {
                        // the string does not represent a numeric value, so throw an exception                        
			NumberUtils.reportInvalidInteger("ROUND", args[1]);
                }
                
                //handle parameter 3;
                boolean truncate = false;
                int[]argIn3 = new int[1];
                if (args.length > 2) {
                    if (!NumberUtils.tryParseInt(args[2], argIn3))
                    {
                            // the string does not represent a numeric value, so throw an exception                        
                            NumberUtils.reportInvalidInteger("ROUND", args[2]);
                    }

                    if (argIn3[0] != 0)
                    {
                            truncate = true;
                    }                    
                }
                
                double currentVal = NumberUtils.round(nDec, argIn1[0]);

                double retDouble;
                
                if (truncate) {
                    retDouble = NumberUtils.truncate(argIn2[0], currentVal);                    
                } else {
                    retDouble = NumberUtils.round(argIn2[0], currentVal);                    
                }

                String formatArg = (retDouble > -1.0 && retDouble < 1.0) ? "0" : "#";
                if (nDec > 0) {
                    formatArg = formatArg + "." + new ReplicateFunction().evaluate(new String[]{"0", "" + nDec});
                }
                return (new DecimalFormat(formatArg)).format(retDouble);                
                
	}
}
