package ObroVo;

public class MonthFunction extends ScalarFunction
{

  public MonthFunction()
  {
    super("MONTH", 4, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder holder, Object args[])
    throws Exception
  {
    checkArgs(args);
    if(isNull(args[0]))
      return null;
    else
      return ValueConverter.toDate(args[0], new DateValue()).getMonth();
  }
}
