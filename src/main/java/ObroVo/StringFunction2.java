/*
 * Evaluates by passing the value to StringUtils.transform, ignoring all arguments.
 */
package ObroVo;

public class StringFunction2 extends StringFunction implements AttributeResolver {

  @Override
  public String evaluate(String value, String[] args)
      throws ConnectorException2 {
    return StringUtils.transform(value);
  }

}
