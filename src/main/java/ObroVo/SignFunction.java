package ObroVo;

/**
 * Represents SIGN function.
 */
public class SignFunction extends FunctionBase implements AttributeResolver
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
      throw Messages.create("SIGN", "You must set one parameter.", new Object[0]);
    }

    double[] operands = new double[1];

    //check the operand
    if (!NumberUtils.tryParseDouble(iParams[0], operands))
    {
      NumberUtils.reportInvalidDouble("SIGN", iParams[0]);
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
