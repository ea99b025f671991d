package ObroVo;

public class UpperFunction extends ScalarFunction
{
  public UpperFunction()
  {
    super("UPPER", 12, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder session, Object[] args) throws Exception {
    checkArguments(args);
    if (isNull(args[0])) {
      return null;
    }
    return valueConverter.asString(args[0], "").toUpperCase();
  }
}
