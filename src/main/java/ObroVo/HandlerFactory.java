/*
 * Chooses the value conversion for a pair of SQL types.
 */
package ObroVo;

import java.sql.Types;

class HandlerFactory {
   public static ValueTransform defaultHandler = new DefaultTypeHandler();

   /**
    * Only the three binary source types going to VARCHAR get a new BinaryStringHandler; every
    * other pair, including binary to any other type, shares the single static default handler.
    */
   public static ValueTransform handlerFor(int sqlType, int targetType) throws Exception {
      switch(sqlType) {
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
         switch(targetType) {
         case Types.VARCHAR:
            return new BinaryStringHandler();
         default:
            return defaultHandler;
         }
      default:
         return defaultHandler;
      }
   }
}
