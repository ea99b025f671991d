package ObroVo;

/**
 * Represents SIGN function.
 */
public class SignFunction extends ScalarFunction implements AttributeResolver
{

  /**
   * Calculates the result.
   *
   * @param iParams Value 1
   * @return result.
   */
  @Override
  public String evaluate(String[] iParams) throws ConnectorException2
  {
    //check input params
    if (iParams.length != 1)
    {
      throw ExceptionFactory.create("SIGN", "You must set one parameter.", new Object[0]);
    }

    double[] operands = new double[1];

    //check the operand
    if (!NumberParser.tryParse(iParams[0], operands))
    {
      NumberParser.reportInvalid("SIGN", iParams[0]);
    }

    if (operands[0] == 0.0)
    {
      return "0";
    }

    if (operands[0] < 0.0)
    {
      return "-1";
    }

    return "1";
  }
}
