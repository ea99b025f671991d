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
    validateArguments(args);
    if(isNull(args[0]))
      return null;
    else
      return ValueFormatter.toDate(args[0], new DateValue()).getMonth();
  }
}
