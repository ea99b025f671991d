/*
 * Returns the first parameter (default "true") when the expression is null, empty or only
 * whitespace, and otherwise the second parameter (default "false"), so "  " with no parameters
 * gives "true".
 */
package ObroVo;

public class IsBlankFunction extends FunctionBase implements AttributeResolver {

    @Override
    public String evaluate(String expr, String[] funcParams) throws ConnectorException2 {
        final String defTrueValue = "true", defFalseValue = "false";
        String thenValue = funcParams != null && funcParams.length > 0 ? funcParams[0]
                : defTrueValue;
        String elseValue = funcParams != null && funcParams.length > 1 ? funcParams[1]
                : defFalseValue;
        if (StringUtils.isNullOrEmpty(expr))
        {
            return thenValue;
        }

        // A single non-whitespace character, as in " a ", selects the else value.
        for (int i = 0; i < expr.length(); i++)
        {
            if (!Character.isWhitespace(expr.charAt(i)))
            {
                return elseValue;
            }
        }

        return thenValue;
    }

}
