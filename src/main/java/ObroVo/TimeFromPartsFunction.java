/*
 * A scalar function that reads five arguments, hour, minute, second, fraction and precision, and
 * returns a DateValue with a fixed date part and that time. Each argument is converted to int
 * first, with its own error message. The ranges are then checked in the order hour, minute,
 * second, precision. The fraction is fitted to precision digits and passed as the millisecond
 * part.
 */
package ObroVo;

import java.sql.Types;

public class TimeFromPartsFunction extends ScalarFunction {
   public TimeFromPartsFunction() {
      super("TIMEFROMPARTS", Types.TIME, 5, 5);
   }

   @Override
   public Object evaluate(SessionHolder session, Object[] parameters) throws Exception {
      this.validateArguments(parameters);

      int hour;
      try {
         hour = converter.toInt(parameters[0], 0);
      } catch (Exception e) {
         throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Hour is not a valid value."), new Object[0]);
      }

      int minute;
      try {
         minute = converter.toInt(parameters[1], 0);
      } catch (Exception e) {
         throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Minutes is not a valid value."), new Object[0]);
      }

      int sec;
      try {
         sec = converter.toInt(parameters[2], 0);
      } catch (Exception e) {
         throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Seconds is not a valid value."), new Object[0]);
      }

      int fractions;
      try {
         fractions = converter.toInt(parameters[3], 0);
      } catch (Exception e) {
         throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Fraction is not valid."), new Object[0]);
      }

      int precision;
      try {
         precision = converter.toInt(parameters[4], 0);
      } catch (Exception e) {
         throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Precision parameter is not valid."), new Object[0]);
      }

      // Valid ranges are hour 0 to 23, minute and second 0 to 59, and precision 0 to 7; the
      // fraction itself is not range-checked.
      if (hour >= 0 && hour <= 23) {
         if (minute >= 0 && minute <= 59) {
            if (sec >= 0 && sec <= 59) {
               if (precision >= 0 && precision <= 7) {
                  // The fraction's decimal digits are fitted to precision: zeros are added on the
                  // right when there are too few, the digits are cut to the first precision digits
                  // when there are too many, and all are dropped when precision is 0. Examples:
                  // fraction 5 with precision 3 gives 500, and fraction 12345 with precision 3
                  // gives 123.
                  String milliseconds = fractions + "";
                  if (precision > milliseconds.length()) {
                     for(int i = precision - milliseconds.length(); i > 0; --i) {
                        milliseconds = milliseconds + "0";
                     }
                  } else if (precision <= 0) {
                     milliseconds = "";
                  } else {
                     milliseconds = milliseconds.substring(0, precision);
                  }

                  // Stays 0 when precision is 0, because the digit string is then empty.
                  int ms = 0;
                  if (!StringUtils.isNullOrEmpty(milliseconds)) {
                     ms = Integer.parseInt(milliseconds);
                  }

                  // Only the time fields come from the arguments; year, month and day are
                  // constants.
                  DateValue timeVal = new DateValue(1970, 1, 1, hour, minute, sec, ms);
                  return timeVal;
               } else {
                  throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Value of precision does not fall into the valid range."), new Object[0]);
               }
            } else {
               throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Value of seconds does not fall into the valid range."), new Object[0]);
            }
         } else {
            throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Value of minute does not fall into the valid range."), new Object[0]);
         }
      } else {
         throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Value of hour does not fall into the valid range."), new Object[0]);
      }
   }
}
