package ObroVo;

public class LtrimFunction extends ScalarFunction
{
  public LtrimFunction()
  {
    super("LTRIM", 12, 1, 1);
  }
  
  @Override
  public Object evaluate(final SessionHolder session, final Object[] args) throws Exception
  {
    super.validateArguments(args);
    return StringUtils.trimLeft(ValueFormatter.asString(args[0], (String)null));
  }
}
