/*
 * Returns the first argument (default true) when every character of the value is uppercase and the
 * second (default false) otherwise; a null or empty value, or one such as ABC1 with a non-letter,
 * gives the false value.
 */
package ObroVo;

public class UpperCaseCheckFunction extends FunctionBase implements AttributeResolver {
    @Override
    public String evaluate(String value, String[] args) throws ConnectorException2 {
        String trueValue = args != null && args.length > 0 ? args[0] : "true";
        String falseValue = args != null && args.length > 1 ? args[1] : "false";
        if (StringUtils.isNullOrEmpty(value)) {
            return falseValue;
        } else {
            for(int i = 0; i < value.length(); ++i) {
                if (!Character.isUpperCase(value.charAt(i))) {
                    return falseValue;
                }
            }

            return trueValue;
        }
    }
}
