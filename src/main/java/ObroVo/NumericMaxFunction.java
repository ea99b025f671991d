/*
 * Returns the largest of the arguments parsed as doubles, with unparsable arguments counting as 0;
 * with no arguments it returns the formatted value 0.
 */
package ObroVo;

public class NumericMaxFunction implements AttributeResolver {
  @Override
  public String resolveAttribute(String[] args, String[] attrs) throws ConnectorException2 {
    double result = 0;

    for (int i = 0; i < args.length; i++) {
      double darg = StringUtils.parseDouble(args[i], 0d);

      if (i == 0) {
        result = darg;
      } else {
        result = Math.max(result, darg);
      }
    }
    return StringUtils.formatDouble(result);
  }
}
