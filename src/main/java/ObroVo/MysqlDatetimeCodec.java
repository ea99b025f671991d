/*
 * Decodes MySQL packed temporal values, read as one long, into a DatetimeValue, and formats a
 * DatetimeValue as text. writeFieldDatetime reads the value and picks the date-time, date or time
 * decoder by field type; appendValue picks the text form by the value's type and writes digits
 * through DigitWriter.
 */
package ObroVo;

class MysqlDatetimeCodec {

   protected static void writeFieldDatetime(ByteReader reader, int fieldType, DatetimeValue dv) throws Exception {
      long symbol = reader.readLong();
      dispatchByType(dv, fieldType, symbol);
   }

   private static void dispatchByType(DatetimeValue dv, int fieldType, long symbol) throws Exception {
      // Types 7 and 12 decode as date-time, 10 as date and 11 as time; any other type throws.
      switch (fieldType) {
         case 7:
         case 12:
            decodeDatetime(dv, symbol);
            break;
         case 10:
            decodeDate(dv, symbol);
            break;
         case 11:
            decodeTime(dv, symbol);
            break;
         default:
            throw new Exception("JSON wrapper: Unsupported MySQL datetime field type: " + fieldType);
      }
   }

   private static void decodeTime(DatetimeValue dv, long symbol) {
      // The sign is kept apart and the magnitude decoded. Hours start at bit 12 of the upper part,
      // limited to 10 bits by the modulo, and minutes and seconds take 6 bits each.
      dv.negative = symbol < 0L;
      if (dv.negative) {
         symbol = -symbol;
      }

      long datePart = datePart(symbol);
      dv.year = 0;
      dv.month = 0;
      dv.day = 0;
      dv.hour = (int)((datePart >> 12) % 1024L);
      dv.minute = (int)((datePart >> 6) % 64L);
      dv.second = (int)(datePart % 64L);
      dv.fraction = timePart(symbol);
      dv.type = MysqlTimestampType.MYSQL_TIMESTAMP_TIME;
   }

   private static void decodeDate(DatetimeValue dv, long symbol) {
      // A date shares the date-time layout and only the type changes, so its time fields are
      // decoded but not printed.
      decodeDatetime(dv, symbol);
      dv.type = MysqlTimestampType.MYSQL_TIMESTAMP_DATE;
   }

   // upper bits: (year * 13 + month), day, hour, minute, second
   private static void decodeDatetime(DatetimeValue dv, long symbol) {
      dv.negative = symbol < 0L;
      if (dv.negative) {
         symbol = -symbol;
      }

      dv.fraction = timePart(symbol);
      long datePart = datePart(symbol);
      // Example: 2024-03-15 10:20:30 packs month as 2024*13+3 = 26315, ymd as 26315<<5 | 15, and
      // time as 10<<12 | 20<<6 | 30 = 42270; decoding gives 26315 % 13 = 3 and 26315 / 13 = 2024.
      long ymdvalue = datePart >> 17;
      long month = ymdvalue >> 5;
      long timevalue = datePart % 131072L;
      dv.day = (int)(ymdvalue % 32L);
      dv.month = (int)(month % 13L);
      dv.year = (int)(month / 13L);
      dv.second = (int)(timevalue % 64L);
      dv.minute = (int)((timevalue >> 6) % 64L);
      dv.hour = (int)(timevalue >> 12);
      dv.type = MysqlTimestampType.MYSQL_TIMESTAMP_DATETIME;
      dv.timeZoneOffset = 0;
   }

   // the packed value keeps the microseconds in its low 24 bits
   private static long datePart(long symbol) {
      return symbol >> 24;
   }

   private static long timePart(long symbol) {
      // Applied after the sign is removed, so the modulo yields the low 24 bits.
      return symbol % 16777216L;
   }

   protected static void appendValue(DatetimeValue dv, StringBuilder buffer, int decimals) {
      switch (dv.type) {
         case MYSQL_TIMESTAMP_NONE:
         case MYSQL_TIMESTAMP_ERROR:
            break;
         case MYSQL_TIMESTAMP_DATE:
            appendDate(dv, buffer);
            break;
         case MYSQL_TIMESTAMP_DATETIME:
         case MYSQL_TIMESTAMP_DATETIME_TZ:
            appendDatetime(dv, buffer, decimals);
            break;
         case MYSQL_TIMESTAMP_TIME:
            appendTime(dv, buffer, decimals);
      }

   }

   private static void appendDatetime(DatetimeValue dv, StringBuilder sb, int scale) {
      appendDateAndTime(dv, sb);
      if (scale != 0) {
         appendFraction(sb, dv.fraction, scale);
      }

      if (dv.type == MysqlTimestampType.MYSQL_TIMESTAMP_DATETIME_TZ) {
         // The offset is in seconds: 19800 prints as " +5:30" and -19800 as " -5:30", with minutes
         // taken from the absolute value.
         int ts_length = dv.timeZoneOffset;
         sb.append(
            String.format(" %+02d:%02d", ts_length / 3600, Math.abs(ts_length) / 60 % 60)
         );
      }

   }

   private static void appendDate(DatetimeValue dv, StringBuilder sb) {
      appendTwoDigits(dv.year / 100, sb);
      appendTwoDigits(dv.year % 100, sb);
      sb.append('-');
      appendTwoDigits(dv.month, sb);
      sb.append('-');
      appendTwoDigits(dv.day, sb);
   }

   private static void appendTime(DatetimeValue dv, StringBuilder sb, int scale) {
      int length = 0;
      if (dv.negative) {
         sb.append('-');
         ++length;
      }

      // Hours use at least two digits but widen as needed, so 5 prints as 05 and 100 as 100.
      appendFixedDigits(dv.hour, Math.max(2, digitCount((long)dv.hour)), sb);
      sb.append(':');
      appendTwoDigits(dv.minute, sb);
      sb.append(':');
      appendTwoDigits(dv.second, sb);
      length += 8;
      if (scale != 0) {
         appendFraction(sb, dv.fraction, scale);
      }

   }

   private static void appendDateAndTime(DatetimeValue dv, StringBuilder sb) {
      appendTwoDigits(dv.year / 100, sb);
      appendTwoDigits(dv.year % 100, sb);
      sb.append('-');
      appendTwoDigits(dv.month, sb);
      sb.append('-');
      appendTwoDigits(dv.day, sb);
      sb.append(' ');
      appendTwoDigits(dv.hour, sb);
      sb.append(':');
      appendTwoDigits(dv.minute, sb);
      sb.append(':');
      appendTwoDigits(dv.second, sb);
   }

   private static void appendTwoDigits(int val, StringBuilder sb) {
      // Values outside 0..99 are written as 0.
      if (val < 0 || val >= 100) {
         val = 0;
      }

      appendDigits(val, sb);
   }

   private static void appendFraction(StringBuilder sb, long fraction, int scale) {
      sb.append('.');

      // Drops the lowest 6-scale digits: fraction 123456 with scale 3 becomes 123 and prints as
      // .123.
      for (int i = 6 - scale; i > 0; --i) {
         fraction /= 10L;
      }

      appendFixedDigits(fraction, scale, sb);
   }

   protected static int digitCount(long value) {
      return StringUtils.valueOf(value).length();
   }

   protected static void appendFixedDigits(long val, int width, StringBuilder sb) {
      char[] chars = new char[width];
      int i = width;
      // An odd width writes its last digit alone, then digit pairs fill the rest from right to
      // left; digits beyond the width are dropped.
      if (width % 2 != 0) {
         chars[--i] = (char)(48 + (int)val % 10);
         val /= 10L;
      }

      while (i > 0) {
         int twoDigits = (int)val % 100;
         i -= 2;
         char[] digitChars = toDigitChars(twoDigits);
         System.arraycopy(digitChars, 0, chars, i, 2);
         val /= 100L;
      }

      sb.append(chars);
   }

   private static void appendDigits(int val, StringBuilder sb) {
      DigitWriter.append(val, sb);
   }

   private static char[] toDigitChars(int val) {
      return DigitWriter.toChars(val);
   }
}
