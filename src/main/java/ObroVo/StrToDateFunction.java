package ObroVo;

public class StrToDateFunction extends ScalarFunction
{
    public StrToDateFunction()
    {
        super("STRTODATE", 93, 2, 2);
    }

    @Override
    public Object evaluate(SessionHolder sessionholder, Object args[])
        throws Exception
    {
        validateArguments(args);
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
            return null;
        }
    }
}
