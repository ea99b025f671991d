/*
 * Formats time values as strings for bulk loading. Time and DateValue inputs use the options' time
 * format, defaulting to "HH:mm:ss.fff". A TimeValue uses its own toString and ignores the format.
 * Null maps to null, and any other type throws.
 */
package ObroVo;

import java.sql.Time;

class TimeValueConverter
  implements ValueTransform
{
  @Override
  public Object transform(Object value, BulkOptions options)
    throws Exception
  {
    if (value == null) {
      return null;
    }
    String format = "HH:mm:ss.fff";
    if (!StringUtils.isEmpty(options.timeFormat)) {
      format = options.timeFormat;
    }

    if ((value instanceof Time)) {
      return new DateValue((Time)value).format(format, options.formatProvider);
    }
    if ((value instanceof DateValue)) {
      return ((DateValue)value).format(format, options.formatProvider);
    }
    if ((value instanceof TimeValue)) {
      return value.toString();
    }
    throw new ConnectorException2("TimeValueCast", "The column type() is not the same as the object type(" + value.getClass().getName() + ")");
  }
}
