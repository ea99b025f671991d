package ObroVo;

import java.math.BigInteger;

/**
 * Encodes an int as bytes. The mode picks the form: 0 its decimal digits in ASCII, 1 four bytes
 * low byte first, 2 four bytes high byte first, 3 the shortest two's complement high byte first
 * (as DER writes an INTEGER).
 */
class IntegerEncoder
{
  private int value;
  private int mode;
  private byte[] result;

  public void setValue(int value)
  {
    this.value = value;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public void encode()
  {
    switch (this.mode)
    {
      case 0:
        this.result = Integer.toString(this.value).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        break;
      case 1:
        this.result = new byte[] { (byte) this.value, (byte) (this.value >> 8), (byte) (this.value >> 16), (byte) (this.value >> 24) };
        break;
      case 2:
        this.result = new byte[] { (byte) (this.value >> 24), (byte) (this.value >> 16), (byte) (this.value >> 8), (byte) this.value };
        break;
      default:
        this.result = BigInteger.valueOf(this.value).toByteArray();
        break;
    }
  }

  public byte[] getResult()
  {
    return this.result;
  }
}
