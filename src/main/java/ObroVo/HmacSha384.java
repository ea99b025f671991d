/*
 * Builds an HmacSigner for SHA384, with the given key or none.
 */
package ObroVo;

public class HmacSha384 extends HmacSigner
{
  public HmacSha384()
  throws ProtocolException
  {
    this(null);
  }


  public HmacSha384(byte[] key)
  throws ProtocolException
  {
    super("SHA384", key);
  }
}
