package ObroVo;

import java.sql.Types;

public class YearFunction extends ScalarFunction
{

  public YearFunction()
  {
    super("YEAR", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(SessionHolder c, Object[] args) throws Exception
  {
    validateArguments(args);

    Object a0 = args[0];

    if (isNull(a0))
    {
      return null;
    }

    DateValue v0 = converter.toDate(a0, new DateValue());

    return v0.getYear();
  }
}
