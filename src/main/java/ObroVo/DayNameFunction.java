/*
 * Implements the DAYNAME SQL function, returning the English weekday name of one date argument as
 * VARCHAR.
 */
package ObroVo;

import java.sql.Types;

public class DayNameFunction extends ScalarFunction {
   private static String[] dayNames = new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

   public DayNameFunction() {
      super("DAYNAME", Types.VARCHAR, 1, 1);
   }

   @Override
   public Object evaluate(SessionHolder context, Object[] args) throws Exception {
      // A null or empty-string argument yields null, as does a value that cannot be turned into a
      // date.
      if(!isNull(args[0]) && ValueFormatter.asString(args[0], (String)null).length() > 0) {
         DateValue date = args[0] instanceof DateValue?(DateValue)args[0]:ValueFormatter.toDate(args[0], (DateValue)null);
         if(date == null) {
            return null;
         }
         int day = date.getDayOfWeek();
         // Day numbers 1 to 7 map to Monday through Sunday; a day of 0 takes the other branch and
         // gives index 6 - 0 = 6, Sunday.
         return day >= 1?dayNames[day - 1]:dayNames[6 - day];
      }
      return null;
   }
}
