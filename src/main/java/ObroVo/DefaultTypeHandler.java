package ObroVo;

/**
 * The conversion that leaves a value as it is: a result set that meets it reads the column with
 * the source's own conversion to the target type instead.
 */
class DefaultTypeHandler implements ValueTransform
{
  @Override
  public Object transform(Object value, BulkOptions options) throws Exception
  {
    return value;
  }
}
