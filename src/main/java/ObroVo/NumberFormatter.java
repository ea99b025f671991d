package ObroVo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A number read from text in invariant form ("1234.5", "-1e3") that can be written with a
 * java.text.DecimalFormat pattern.
 */
public class NumberFormatter
{
    private final BigDecimal value;

    private NumberFormatter(BigDecimal value)
    {
        this.value = value;
    }

    public static NumberFormatter parse(String text) throws ConnectorException2
    {
        try
        {
            return new NumberFormatter(new BigDecimal(text.trim()));
        }
        catch (RuntimeException e)
        {
            throw new ConnectorException2("NumberFormatter", "The value [" + text + "] is not a valid number.");
        }
    }

    public String format(String pattern)
    {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(this.value);
    }
}
