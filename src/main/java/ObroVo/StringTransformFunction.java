package ObroVo;

public class StringTransformFunction extends BaseFormatter implements AttributeResolver {
  @Override
  public String evaluate(String textToTransform, String[] unused) throws ConnectorException2 {
    return CommonUtils.transform(textToTransform);
  }
}
