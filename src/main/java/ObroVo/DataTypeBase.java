package ObroVo;

/**
 * Base of the numbered data types: each type knows the type it derives from and its own code.
 * baseType is the root type that the simple types derive from.
 */
class DataTypeBase {
   protected static final DataTypeBase baseType = new DataTypeBase(null, 0);

   private final DataTypeBase parent;
   private final int code;

   protected DataTypeBase(DataTypeBase parent, int code) {
      this.parent = parent;
      this.code = code;
   }
}
