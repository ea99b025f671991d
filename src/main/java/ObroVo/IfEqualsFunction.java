/*
 * Returns the second parameter (default "true") when the input equals the first parameter, and the
 * third (default "false") otherwise; input "A" with {"A","yes"} gives "yes".
 */
package ObroVo;

public class IfEqualsFunction extends FunctionBase implements AttributeResolver
{
    @Override
    public String evaluate(String str, String[] params) throws ConnectorException2
    {
        if (params.length < 1)
        {
            throw new ConnectorException2(StringUtils.getName(this), "You must set at least one parameter.");
        }

        String trueValue;

        if (params != null && params.length > 1)
        {
            trueValue = params[1];
        }
        else
        {
            trueValue = "true";
        }

        String falseValue;

        if (params != null && params.length > 2)
        {
            falseValue = params[2];
        }
        else
        {
            falseValue = "false";
        }

        // String.equals makes the comparison case-sensitive.
        return (str.equals(params[0])) ? trueValue : falseValue;
    }
}
