package ObroVo;

public class SqrtFunction extends ScalarFunction
{

  public SqrtFunction()
  {
    super("SQRT", 8, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder holder, Object args[])
    throws Exception
  {
    checkArgs(args);
    if(isNull(args[0]))
      return null;
    else
      return toResult(Math.sqrt(ObroVo.ValueConverter.toDouble(args[0], 0.0D)));
  }
}
