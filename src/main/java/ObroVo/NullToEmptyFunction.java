/*
 * String function that maps null or empty input to "" and passes any other input through
 * StringUtils.normalize; the parameters are ignored.
 */
package ObroVo;

public class NullToEmptyFunction extends FunctionBase implements AttributeResolver
{
    @Override
    public String evaluate(String str, String[] params) throws ConnectorException2
    {
        String ret;

        if (StringUtils.isNullOrEmpty(str))
        {
            ret = "";
        }
        else
        {
            ret = StringUtils.normalize(str);
        }

        return ret;
    }
}
