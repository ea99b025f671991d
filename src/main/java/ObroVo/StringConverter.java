package ObroVo;

import java.util.Date;

/**
 * Converts a timestamp to text for a character column, as yyyy-MM-dd HH:mm:ss.fff in the
 * transfer's locale; text stays as it is.
 */
class StringConverter implements ValueTransform
{
  @Override
  public Object transform(Object value, BulkOptions options) throws Exception
  {
    if (value == null || value instanceof String)
      return value;
    if (value instanceof DateValue)
      return ((DateValue) value).format("yyyy-MM-dd HH:mm:ss.fff", options.formatProvider);
    if (value instanceof Date)
      return new DateValue((Date) value).format("yyyy-MM-dd HH:mm:ss.fff", options.formatProvider);
    throw new ConnectorException2("TimestampValueCast", "The column type() is not the same as the object type(" + value.getClass().getName() + ")");
  }
}
