package ObroVo;

public class FirstDayOfMonthFunction extends ScalarFunction {
  public FirstDayOfMonthFunction() {
    super("FDMONTH", 91, 1, 2);
  }

  @Override
  public Object evaluate(SessionHolder sessionHolder, Object[] args) throws Exception {
    validateArguments(args);
    DateValue dv = ValueFormatter.toDate(args[0], DateValue.now());
    if (args.length >= 2)
      dv.addMonths(ValueFormatter.toInt(args[1], 0));
    return new DateValue(dv.getYear(), dv.getMonth(), 1);
  }
}
