/*
 * Adds args[0] (default 1) to the column value parsed as a decimal (default 0), e.g. "2.5" plus
 * "3" gives 5.5.
 */
package ObroVo;

import java.math.BigDecimal;

public class DecimalAddFunction extends FunctionBase
  implements AttributeResolver
{
  @Override
  public String evaluate(String colValue, String[] args)
    throws ConnectorException2
  {
    BigDecimal source = StringUtils.toDecimal(colValue, BigDecimal.ZERO);
    BigDecimal value = BigDecimal.valueOf(1L);
    if ((args != null) && (args.length > 0)) {
      // An unparsable argument falls back to 1.
      value = StringUtils.toDecimal(args[0], BigDecimal.ONE);
    }
    return StringUtils.formatDecimal(source.add(value));
  }
}
