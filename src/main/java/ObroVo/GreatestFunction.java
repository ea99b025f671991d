/*
 * Implements GREATEST, which returns the largest argument as judged by the session's comparer.
 */
package ObroVo;

public class GreatestFunction extends ScalarFunction
{
  public GreatestFunction()
  {
    super("GREATEST", -99, 1, -1);
  }
  
  @Override
  public Object evaluate(final SessionHolder session, final Object[] args) throws Exception
  {
    super.validateArguments(args);
    // A single argument is returned as is, even when it is null.
    if (args.length == 1)
    {
      return args[0];
    }
    Object max = args[0];
    final ValueComparer cmp = session.getCommand();
    for (int i = 1; i < args.length; ++i)
    {
      final Object value = args[i];
      // Any null after the first argument makes the result null. Because the test is strictly
      // BIGGER, the earliest of equal maxima is kept.
      if (isNull(value))
      {
        return null;
      }
      if (cmp.matches(value, max, ComparisonOperator.BIGGER))
      {
        max = value;
      }
    }
    return max;
  }
}
