/*
 * Formats arg as a US-dollar currency string, with operation[0] setting the number of fraction
 * digits and 2 as the default, so "1234.5" gives "$1,234.50".
 */
package ObroVo;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFormatFunction extends FunctionBase implements AttributeResolver {
    @Override
    public String evaluate(String arg, String[] operation) throws ConnectorException2 {
        int scale = 2;
        if (operation != null && operation.length > 0) {
            scale= StringUtils.toInt(operation[0], 2);
        }
        double num = StringUtils.parseDouble(arg, 0.0);
        NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.US);
        // A negative scale skips both setters and keeps the currency instance's own digit
        // settings.
        if (scale >= 0) {
            fmt.setMaximumFractionDigits(scale);
            fmt.setMinimumFractionDigits(scale);
        }

        return fmt.format(num);
    }
}
