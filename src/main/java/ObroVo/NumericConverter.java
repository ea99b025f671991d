package ObroVo;

import java.math.BigDecimal;

/**
 * Converts a number to text for a character column: decimals without an exponent, other numbers
 * as Java writes them.
 */
class NumericConverter implements ValueTransform
{
  @Override
  public Object transform(Object value, BulkOptions options) throws Exception
  {
    if (value == null)
      return null;
    if (value instanceof BigDecimal)
      return ((BigDecimal) value).toPlainString();
    return value.toString();
  }
}
