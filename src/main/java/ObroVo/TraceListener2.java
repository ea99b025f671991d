/*
 * A callback contract with five methods, taking a property pair, a binary value, a string value,
 * an integer code, or parallel string and flag arrays.
 */
package ObroVo;

public interface TraceListener2 {
   void onProperty(String val1, String val2);

   void onBinaryValue(String val1, String val2, String val3, byte[] val4);

   void onStringValue(String val1, String val2, String val3, String val4);

   void onCode(int key, String val);

   void onFlagArray(String val1, String[] val2, String val3, boolean[] val4);
}
