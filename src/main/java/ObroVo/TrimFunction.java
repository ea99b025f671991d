/*
 * String function returning StringUtils.trim of its argument, or an empty string when
 * StringUtils.isEmpty holds; options are ignored.
 */
package ObroVo;

public class TrimFunction extends StringFunction
  implements AttributeResolver
{
  public String evaluate(String arg, String[] options)
    throws ConnectorException2
  {
    if (StringUtils.isEmpty(arg))
      return "";
    return StringUtils.trim(arg);
  }
}
