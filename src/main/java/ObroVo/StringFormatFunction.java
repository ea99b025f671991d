/*
 * Applies StringUtils.transform, passing true only when the first argument equals "true" in any
 * case. A null or empty value gives "", and missing arguments mean false.
 */
package ObroVo;

public class StringFormatFunction extends FunctionBase implements AttributeResolver {

  @Override
  public String evaluate(String value, String[] args) {
    if (StringUtils.isNullOrEmpty(value)) {
      return "";
    } else if (args == null || args.length <= 0) {
      return StringUtils.transform(value, false);
    } else {
      boolean flag = args[0].toLowerCase().equals("true");
      return StringUtils.transform(value, flag);
    }
  }
}
