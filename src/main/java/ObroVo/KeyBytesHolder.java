/*
 * A CryptoTransform whose key can be read and replaced as raw bytes.
 */
package ObroVo;

public abstract interface KeyBytesHolder extends CryptoTransform
{
  public abstract byte[] getKeyBytes();

  public abstract void setKeyBytes(byte[] keyBytes);
}
