package ObroVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Converts a binary value to text for a column whose type was changed to VARCHAR: the bytes in
 * Base64, as ValueConverter.toBytes reads text back into bytes.
 */
class BinaryStringHandler implements ValueTransform
{
  @Override
  public Object transform(Object value, BulkOptions options) throws Exception
  {
    if (value == null)
      return null;
    if (value instanceof byte[])
      return StringUtils.encodeBase64((byte[]) value);
    if (value instanceof InputStream)
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = ((InputStream) value).read(buffer)) > 0)
        out.write(buffer, 0, n);
      return StringUtils.encodeBase64(out.toByteArray());
    }
    return value.toString();
  }
}
