/*
 * Repeats the first parameter as many times as the second gives, so {"ab", "3"} yields "ababab".
 */
package ObroVo;

public class ReplicateFunction extends FunctionBase implements AttributeResolver
{
    @Override
    public String evaluate(String[] params) throws ConnectorException2
    {
        // Exactly two parameters are required, and a null first parameter returns "" before the
        // count is parsed.
        if (params.length != 2)
        {
            throw Messages.create(StringUtils.getName(this), "You must set two parameters.", new Object[] {});
        }
        else if (params[0] == null)
        {
            return "";
        }

        int inputParam = 0;

        try
        {
            // A count that is not an integer throws with a message asking for a positive number.
            inputParam = Integer.parseInt(params[1]);
        }
        catch (Exception e)
        {
            throw Messages.create("replicate", "You must provide a positive number for the repeat count.", new Object[] {});
        }

        // A count of zero or less returns null, not an empty string.
        if (inputParam < 1)
        {
            return null;
        }

        StringBuffer bf = new StringBuffer();
        String strParam = params[0];
        int i = inputParam;

        while (i > 0)
        {
            bf.append(strParam);
            i--;
        }

        return bf.toString();
    }
}
