/*
 * Capitalises the first letter at the start of the text and after each space, period, double
 * quote, CR or LF, leaving all other characters unchanged. Blank input gives an empty string.
 */
package ObroVo;

public class TitleCaseFunction extends FunctionBase implements AttributeResolver {
    @Override
    public String evaluate(String value, String[] delimiters) throws ConnectorException2 {
        if (StringUtils.isBlank(value)) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            char[] ca = value.toCharArray();
            boolean next = true;

            for(int i = 0; i < ca.length; ++i) {
                char cur = ca[i];
                // next stays set across non-letters, so in (abc after a space the a is still
                // capitalised; x.y z gives X.Y Z.
                if (next && Character.isLetter(cur)) {
                    buffer.append(Character.toUpperCase(cur));
                    next = false;
                } else {
                    buffer.append(cur);
                }

                if (cur == ' ' || cur == '.' || cur == '"' || cur == '\r' || cur == '\n') {
                    next = true;
                }
            }

            return buffer.toString();
        }
    }
}
