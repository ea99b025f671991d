package ObroVo;

/**
 * Converts a value of the driver's unique identifier type to text for a character column: its
 * UUID form, whether it is held as 16 bytes or as text.
 */
class CustomTypeConverter implements ValueTransform
{
  @Override
  public Object transform(Object value, BulkOptions options) throws Exception
  {
    if (value == null)
      return null;
    Object uuid = ValueConverter.toUuid(value);
    return uuid != null ? uuid.toString() : value.toString();
  }
}
