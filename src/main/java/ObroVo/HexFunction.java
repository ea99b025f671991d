/*
 * Implements the HEX SQL function, returning the uppercase hex form of a number or string as
 * VARCHAR.
 */
package ObroVo;

import java.sql.Types;

public class HexFunction extends ScalarFunction {
   public HexFunction() {
      super("HEX", Types.VARCHAR, 1, 1);
   }

   @Override
   public Object evaluate(SessionHolder context, Object[] args) throws Exception {
      this.validateArguments(args);
      String result = "";
      if(isNull(args[0])) {
         // After uppercasing, a null argument gives the text "NULL" rather than a SQL null.
         result = "null";
      } else if(!(args[0] instanceof Long) && !(args[0] instanceof Integer) && !(args[0] instanceof Double)) {
         if(args[0] instanceof String) {
            String text = ValueFormatter.asString(args[0], (String)null);

            for(int i = 0; i < text.length(); ++i) {
               char ch = text.charAt(i);
               // Each character becomes its hex code, zero-padded to two digits only below 16,
               // with no separators: "A\n" gives "41" + "0a", returned as "410A". Characters above
               // 0xFF give three or four digits.
               result = result + (ch < 16 ? "0" : "") + Integer.toHexString(ch);
            }
         } else {
            throw ProtocolMessages.formatException("Function", ProtocolMessages.format("The parameter is not a valid value."), new Object[0]);
         }
      } else {
         // Integer, Long and Double go through toLong; negatives print as 64-bit two's complement,
         // so -1 gives "FFFFFFFFFFFFFFFF".
         result = Long.toHexString(ValueFormatter.toLong(args[0], 0L));
      }

      return result.toUpperCase();
   }
}
