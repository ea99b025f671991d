package ObroVo;

/**
 * Returns an InputStream for a blob. Any other value is returned unchanged.
 *
 */
class BlobStreamConverter implements ValueTransform
{
  @Override
  public Object transform(Object oldValue, BulkOptions cf) throws Exception
  {
    if (oldValue == null)
    {
      return null;
    }

    try {
      if (oldValue instanceof java.sql.Blob)
      {
        java.sql.Blob blobData = ((java.sql.Blob) oldValue);
        return blobData.getBinaryStream();
      }
      else {
        return oldValue;
      }
    }
    catch (Exception ex)
    {
      throw new ConnectorException2("Blob2BinaryStreamCast", ex.getMessage());
    }

  }
}
