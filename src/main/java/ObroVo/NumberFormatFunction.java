/*
 * Formats the first value with the pattern in the second. NumberFormatter is tried first; on any
 * exception the text is parsed with the default-locale NumberFormat and formatted by
 * DecimalFormat, and if that also fails the text comes back unchanged. Any count other than two
 * values throws.
 */
package ObroVo;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatFunction extends FunctionBase implements AttributeResolver {
    @Override
    public String evaluate(String[] values) throws ConnectorException2 {
        if (values != null && values.length == 2) {
            String text = values[0];
            String pattern = values[1];

            try {
                return NumberFormatter.parse(text).format(pattern);
            } catch (Exception e) {
                try {
                    Number result = NumberFormat.getNumberInstance().parse(text);
                    return new DecimalFormat(pattern).format(result);
                } catch (Exception parseError) {
                    return text;
                }
            }
        } else {
            throw Messages.create(StringUtils.getName(this), "Two parameters are required.", new Object[0]);
        }
    }
}
