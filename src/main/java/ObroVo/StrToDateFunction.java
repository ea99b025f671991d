/*
 * Implements the STRTODATE scalar function, which takes exactly two arguments and yields a
 * timestamp by parsing the first argument as text with the second as its pattern.
 */
package ObroVo;

import java.sql.Types;

public class StrToDateFunction extends ScalarFunction
{
    public StrToDateFunction()
    {
        super("STRTODATE", Types.TIMESTAMP, 2, 2);
    }

    @Override
    public Object evaluate(SessionHolder sessionholder, Object args[])
        throws Exception
    {
        validateArguments(args);
        // A null input yields null before the pattern is read.
        if(isNull(args[0]))
            return null;
        String text = converter.asString(args[0], "");
        String pattern = converter.asString(args[1], "");
        try
        {
            return DateValue.parse(text, pattern);
        }
        catch(Exception e)
        {
            // Any parse failure yields null instead of throwing.
            return null;
        }
    }
}
