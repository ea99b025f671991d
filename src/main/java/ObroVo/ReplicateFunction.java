package ObroVo;

public class ReplicateFunction extends ParamsFunctionBase implements StringFunction
{
    @Override
    public String evaluate(String[] params) throws ConnectorException2
    {
        if (params.length != 2)
        {
            throw ExceptionFactory.create(FunctionUtil.getFunctionName(this), "You must set two parameters.", new Object[] {});
        }
        else if (params[0] == null)
        {
            return "";
        }

        int inputParam = 0;

        try
        {
            inputParam = Integer.parseInt(params[1]);
        }
        catch (Exception e)
        {
            throw ExceptionFactory.create("replicate", "You must provide a positive number for the repeat count.", new Object[] {});
        }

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
