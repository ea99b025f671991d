package ObroVo;

public class NullToEmptyFunction extends FunctionBase implements StringFunction
{
    @Override
    public String evaluate(String str, String[] params) throws ConnectorException2
    {
        String ret;

        if (FunctionUtil.isNullOrEmpty(str))
        {
            ret = "";
        }
        else
        {
            ret = FunctionUtil.normalize(str);
        }

        return ret;
    }
}
