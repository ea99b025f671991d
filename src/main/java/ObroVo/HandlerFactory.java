package ObroVo;

class HandlerFactory {
   public static ValueTransform defaultHandler = new DefaultTypeHandler();

   public static ValueTransform handlerFor(int sqlType, int targetType) throws Exception {
      switch(sqlType) {
      case -4:
      case -3:
      case -2:
         switch(targetType) {
         case 12:
            return new BinaryStringHandler();
         default:
            return defaultHandler;
         }
      default:
         return defaultHandler;
      }
   }
}
