/*
 * Parses each argument as a double (fallback 0.0), sorts them and returns the middle value, or the
 * mean of the two middle ones, as text: 3, 1, 4, 2 gives 2.5, and no arguments give 0.
 */
package ObroVo;

import java.util.Arrays;

public class MedianFunction implements AttributeResolver {
  @Override
  public String resolveAttribute(String[] args, String[] refcols)
    throws ConnectorException2
  {
    double median = 0;
    double[] medians = new double[args.length];
    for (int i = 0; args != null && i < args.length; i++) {
      medians[i] = StringUtils.parseDouble(args[i], 0.0);
    }
    Arrays.sort(medians);
    if (medians.length % 2 == 1) {
      median = medians[(medians.length - 1) / 2];
    }
    else if (medians.length > 0) {
      int mid = (medians.length)/ 2;
      median = (medians[mid - 1] + medians[mid]) / 2;
    }
    return StringUtils.formatDouble(median);
  }
}
