/*
 * Computes the GS1 mod-10 check digit of the column value; an empty value yields "".
 */
package ObroVo;

public class Gs1CheckDigitFunction extends FunctionBase
  implements AttributeResolver
{
  @Override
  public String evaluate(String colValue, String[] args)
    throws ConnectorException2
  {
    if (StringUtils.isEmpty(colValue)) {
      return "";
    }
    int calcType = 0;
    if ((args != null) && (args.length > 0)) {
      // The only type accepted is "GS1-128"; any other argument throws.
      if (StringUtils.equalsIgnoreCase("GS1-128", args[0]))
        calcType = 0;
      else {
        throw new ConnectorException2("checksum", "Unknown checksum type: " + args[0] + ".");
      }
    }
    int sum = 0;
    if (calcType == 0) {
      // Counting from the right, digits in odd positions are weighted 3. For "123": (3+1)*3=12,
      // plus 2 gives 14, 14%10=4, and 10-4=6.
      for (int i = colValue.length() - 1; i >= 0; i -= 2) {
        sum += StringUtils.toInt(colValue.substring(i, i + 1), 0);
      }
      sum *= 3;
      for (int i = colValue.length() - 2; i >= 0; i -= 2) {
        sum += StringUtils.toInt(colValue.substring(i, i + 1), 0);
      }
      sum %= 10;
      sum = 10 - sum;
    }
    // Maps a result of 10 back to 0 when the sum was already a multiple of 10.
    sum %= 10;

    return StringUtils.valueOf(sum);
  }
}
