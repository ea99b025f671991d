/*
 * Returns one piece of a string split on a delimiter, a single space when none is given. The piece
 * is chosen by a 1-based position, and negative positions count back from the end.
 */
package ObroVo;

public class SplitPartFunction extends FunctionBase implements AttributeResolver {
  @Override
  public String evaluate(String stringToSplit, String[] parameters) throws ConnectorException2 {
    if (parameters.length < 2) {
      throw new ConnectorException2(StringUtils.getName(this), "You must set two parameters.");
    }
    // A position that cannot be parsed becomes 1. A position of 0 or an empty input returns an
    // empty string.
    int num = StringUtils.parseInt(parameters[1], 1);
    if ((num == 0) || (StringUtils.isNullOrEmpty(stringToSplit))) {
      return "";
    }

    String delimiter = StringUtils.isNullOrEmpty(parameters[0]) ? " " : parameters[0];
    String[] strs = StringUtils.split(stringToSplit, false, delimiter);
    // Positive positions count from 1 at the start, negative ones from the end.
    num = num >= 1 ? num - 1 : num < 0 ? strs.length + num : -1;
    // For "a,b,c", -1 maps to index 2 and gives "c". A position of 4 maps to index 3, which is out
    // of range, so the result is "".
    if ((num < 0) || (num >= strs.length)) {
      return "";
    }
    return strs[num];
  }
}
