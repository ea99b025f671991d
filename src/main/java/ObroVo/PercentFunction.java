/*
 * Formats a numeric string as a US-locale percentage with a fixed number of fraction digits, two
 * unless the first parameter sets another count.
 */
package ObroVo;

import java.text.NumberFormat;
import java.util.Locale;

public class PercentFunction extends FunctionBase implements AttributeResolver {
    @Override
    public String evaluate(String inputValue, String[] params) throws ConnectorException2 {
        // E.g. input 0.1234 with no params gives 12.34%; a negative count skips both setters and
        // leaves the formatter's own digit limits.
        int fractionLength = 2;
        if (params != null && params.length > 0) {
            fractionLength = StringUtils.parseInt(params[0], 2);
        }
        double value = StringUtils.parseDouble(inputValue, 0.0);
        double number = value;
        NumberFormat formatter = NumberFormat.getPercentInstance(Locale.US);
        if (fractionLength >= 0) {
            formatter.setMaximumFractionDigits(fractionLength);
            formatter.setMinimumFractionDigits(fractionLength);
        }
        return formatter.format(number);
    }
}
