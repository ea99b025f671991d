package ObroVo;

import java.util.Date;

/**
 * Converts a date to text for a character column, as yyyy-MM-dd in the transfer's locale.
 */
class DateConverter implements ValueTransform
{
  @Override
  public Object transform(Object value, BulkOptions options) throws Exception
  {
    if (value == null)
      return null;
    if (value instanceof DateValue)
      return ((DateValue) value).format("yyyy-MM-dd", options.formatProvider);
    if (value instanceof Date)
      return new DateValue((Date) value).format("yyyy-MM-dd", options.formatProvider);
    throw new ConnectorException2("DateValueCast", "The column type() is not the same as the object type(" + value.getClass().getName() + ")");
  }
}
