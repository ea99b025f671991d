/*
 * Returns the smallest of the definition values parsed as doubles and ignores the data row; an
 * empty array yields 0, and the result is formatted by formatDouble.
 */
package ObroVo;

public class MinFunction implements AttributeResolver {
  @Override
  public String resolveAttribute(String[] definitionArray, String[] datarowArray) throws ConnectorException2 {
    double result = 0;
    for (int i = 0; i < definitionArray.length; i++) {
      double val = StringUtils.parseDouble(definitionArray[i], 0.0);
      if (i == 0) {
        result = val;
      } else {
        result = Math.min(result, val);
      }
    }
    return StringUtils.formatDouble(result);
  }
}
