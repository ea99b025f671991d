/*
 * Implements MASK(text, mask_character[, start[, end]]), which replaces the middle of a string
 * with one repeated character while keeping start characters at the front and end characters at
 * the back. A null or empty text or mask character gives null, and a mask longer than one
 * character or a negative index raises an error.
 */
package ObroVo;

import java.sql.Types;

public class MaskFunction extends ScalarFunction {
   public MaskFunction() {
      super("MASK", Types.VARCHAR, 2, 4);
   }

   @Override
   public Object evaluate(SessionHolder context, Object[] args) throws Exception {
      this.validateArguments(args);
      if(!isNull(args[0]) && !isNull(args[1])) {
         String text = ValueFormatter.asString(args[0], (String)null);
         if(StringUtils.isEmpty(text)) {
            return null;
         } else {
            String maskChar = ValueFormatter.asString(args[1], (String)null);
            if(StringUtils.isEmpty(maskChar)) {
               return null;
            } else if(maskChar.length() > 1) {
               throw ProtocolMessages.formatException("Function", ProtocolMessages.format("The value for mask_character must be a single character"), new Object[0]);
            } else {
               // Omitted start or end counts as 0, so MASK('abc', '*') masks everything and gives
               // "***".
               int start = 0;
               if(args.length > 2) {
                  start = ValueFormatter.toInt(args[2], 0);
                  if(start < 0) {
                     throw ProtocolMessages.formatException("Function", ProtocolMessages.format("You must provide a positive number for {0} index.", new Object[]{"start"}), new Object[0]);
                  }
               }

               int end = 0;
               if(args.length > 3) {
                  end = ValueFormatter.toInt(args[3], 0);
                  if(end < 0) {
                     throw ProtocolMessages.formatException("Function", ProtocolMessages.format("You must provide a positive number for {0} index.", new Object[]{"end"}), new Object[0]);
                  }
               }

               // For "123456789" with start 2 and end 3: 9 - 3 - 2 = 4, giving "12" + "****" +
               // "789".
               int maskLength = text.length() - end - start;
               // When the kept parts cover the whole text, nothing is masked and the input comes
               // back unchanged; this also keeps the substring bounds below valid.
               if(maskLength < 1) {
                  return text;
               } else {
                  StringBuilder builder = new StringBuilder(text.substring(0, start));

                  for(int i = 0; i < maskLength; ++i) {
                     builder.append(maskChar);
                  }

                  if(end > 0) {
                     builder.append(text.substring(text.length() - end));
                  }

                  return builder.toString();
               }
            }
         }
      } else {
         return null;
      }
   }
}
