/*
 * Returns StringUtils.transform of the input and ignores the parameters.
 */
package ObroVo;

public class StringTransformFunction extends FunctionBase implements AttributeResolver {
  @Override
  public String evaluate(String textToTransform, String[] unused) throws ConnectorException2 {
    return StringUtils.transform(textToTransform);
  }
}
