/*
 * String function that passes its input to StringUtils.transform with a flag. The flag is true
 * only when the first parameter reads "true" in any letter case, and missing parameters leave it
 * false.
 */
package ObroVo;

public class ArgFlagStringFunction extends FunctionBase implements AttributeResolver
{
    @Override
    public String evaluate(String str, String[] params) throws ConnectorException2
    {
        boolean flag = false;

        if (params != null && params.length > 0)
        {
            if ("true".equals(params[0].toLowerCase()))
            {
                flag = true;
            }
        }

        return StringUtils.transform(str, flag);
    }
}
