package ObroVo;

public abstract interface KeyBytesHolder extends StreamCodec2
{
  public abstract byte[] getKeyBytes();

  public abstract void setKeyBytes(byte[] keyBytes);
}
