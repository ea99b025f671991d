/*
 * Implements the SQL function STR(number[, length[, decimals]]), turning a number into text that
 * fits a width of length characters (10 by default), with up to decimals fraction digits (capped
 * at 16). A negative length or negative decimals throws.
 */
package ObroVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

public class StrFormatFunction extends ScalarFunction {

  public StrFormatFunction() {
    super("STR", Types.VARCHAR, 1, 3);
  }

  @Override
  public Object evaluate(SessionHolder session, Object[] args) throws Exception {
    double number = 0.0;
    this.validateArguments(args);

    try {
      number = StrFormatFunction.converter.toDouble(args[0], 0.0D);
    } catch (Exception ex) {
      throw ProtocolMessages.formatException("Function", ProtocolMessages.format("You must provide a number to convert."), new Object[0]);
    }

    int len = 10;
    int decimals = -1;
    if (args.length > 1) {
      len = StrFormatFunction.converter.toInt(args[1], 0);
      if (len < 0) {
        throw ProtocolMessages.formatException("Function", ProtocolMessages.format("You must specify a positive number for the length."), new Object[0]);
      }
    }

    // A length of 0 yields SQL NULL.
    if (len == 0) {
      return null;
    } else {
      if (args.length > 2) {
        decimals = StrFormatFunction.converter.toInt(args[2], 0);
        if (decimals < 0) {
          throw ProtocolMessages.formatException("Function", ProtocolMessages.format("You must provide a positive number for the decimal parameter."), new Object[0]);
        }

        if (decimals > 16) {
          decimals = 16;
        }
      }

      // The minus sign takes one character of the width.
      String prefix = "";
      if (number < 0.0D) {
        prefix = "-";
        number = Math.abs(number);
        --len;
      }

      long integerPart = toLong(Math.floor(number));
      String result;
      // Example: STR(12345, 3) gives "***"; in this branch the sign is dropped.
      if (toText(integerPart).length() > len) {
        // the integer part does not fit: fill the whole width with '*'
        for(result = ""; len-- > 0; result = result + "*")
          ;

        return result;
      } else {
        // Without a decimals argument (decimals stays -1), or with 0, only the floored integer
        // part is returned, e.g. STR(3.7) gives "3".
        String digits = toText(integerPart);
        result = digits;
        int remaining = len - digits.length();
        if (decimals > 0) {
          // Decimals need room for the point and at least one digit; otherwise only the integer
          // text is returned.
          if (remaining <= 1) {
            return prefix + digits;
          }

          --remaining;
          double fraction = roundTo(decimals, number % 1.0D);
          // Rounding can carry into the integer part: 9.96 with one decimal rounds the fraction to
          // 1.0, so the text becomes "10" and one more character of the width is used.
          if (fraction >= 1.0D) {
            fraction -= 1.0D;
            result = toText(integerPart + 1L);
            remaining -= result.length() - digits.length();
            if (remaining == 0) {
              return prefix + result;
            }
          }
          prefix = prefix + result + ".";
          // Trace STR(-2.25, 6, 1): width 5 after the sign, digits "2", remaining 3 after the
          // point; the fraction 0.25 rounds HALF_UP to 0.3, precision is 1, 1.3*10 gives "13", cut
          // to "3", and the result is "-2.3".
          int precision = Math.min(remaining, decimals);
          // adding 1.0 keeps leading zeros of the fraction; the leading '1' is cut off afterwards
          result = toText(toLong((fraction + 1.0D) * Math.pow(10.0D, (double)precision)));
          result = result.substring(1);
        }

        return prefix + result;
      }
    }
  }

  /**
   * Truncates toward zero; callers pass only non-negative values.
   */
  private static long toLong(double v) {
    return (new Double(v)).longValue();
  }

  private static String toText(long v) {
    return "" + v;
  }

  /**
   * new BigDecimal(double) keeps the exact binary value, so a half that is not exact in binary can
   * round down.
   */
  private static double roundTo(int scale, double v) {
    return (new BigDecimal(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
  }
}
