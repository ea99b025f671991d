/*
 * Data type passing baseType and the fixed code 12 to DataTypeBase.
 */
package ObroVo;

class DataTypeTwelve extends DataTypeBase {
   public DataTypeTwelve() {
      super(baseType, 12);
   }
}
