/*
 * Feeds data one block at a time through a codec from GcmEngine and returns the codec's final
 * output from flushOutput. Input is gathered in a block-sized buffer, and a full block is passed
 * on only when more data arrives, so the last block always reaches flushOutput. After flushOutput
 * the object resets and can be reused.
 */
package ObroVo;

public class BlockCipherMac extends AbstractByteTransform
{
  private GcmEngine engine;
  private CryptoTransform mac;
  private byte[] key;
  private byte[] iv;
  private byte[] buffer;
  private int bufferedLength;

  private BlockCipherMac()
  {
  }


  public BlockCipherMac(GcmEngine cipher, byte[] key)
  throws ProtocolException
  {
    // Defaults: a zero 16-byte IV, an outputOffset of half the engine's bit size, and padding mode
    // 3 (zeros).
    this(cipher, key, new byte[16], cipher.getBitSize() / 2, 3);
  }


  public BlockCipherMac(GcmEngine cipher, byte[] key, byte[] iv, int digestLength, int size)
  throws ProtocolException
  {
    this.outputOffset = digestLength;

    this.engine = cipher;
    this.engine.setMode(1);
    this.engine.setPadding(size);
    this.key = key;
    this.iv = iv;

    // The buffer holds exactly one block, the bit size divided by 8 bytes.
    this.buffer = new byte[cipher.getBitSize() / 8];

    reset();
  }


  @Override
  public void reset()
  throws ProtocolException
  {
    this.bufferedLength = 0;
    for (int i = 0; i < this.buffer.length; i++)
      this.buffer[i] = 0;

    this.mac = this.engine.createCodec(this.key, this.iv);
  }


  public void writeByte(byte b)
  throws ProtocolException
  {
    // A full buffer is processed only when a new byte arrives, which keeps a complete block back
    // for flushOutput.
    if (this.bufferedLength == this.buffer.length)
    {
      try
      {
        this.mac.compress(this.buffer, 0, this.buffer.length, this.buffer, 0);
      }
      catch (Exception ex)
      {
        throw new ProtocolException(ex.toString());
      }

      this.bufferedLength = 0;
    }

    this.buffer[(this.bufferedLength++)] = b;
  }


  @Override
  protected void processBytes(byte[] input, int offset, int length)
  throws ProtocolException
  {
    int blockSize = this.buffer.length;
    // Example with a 16-byte block, 10 bytes buffered and 40 new bytes: 6 bytes fill the buffer
    // and it is processed, the loop processes two blocks (34 then 18 bytes left), and the last 2
    // stay buffered.
    int cryptCount = blockSize - this.bufferedLength;

    if (length > cryptCount)
    {
      System.arraycopy(input, offset, this.buffer, this.bufferedLength, cryptCount);
      try
      {
        this.mac.compress(this.buffer, 0, blockSize, this.buffer, 0);
      }
      catch (Exception ex)
      {
        throw new ProtocolException(ex.toString());
      }

      this.bufferedLength = 0;

      length -= cryptCount;
      offset += cryptCount;

      // The test is strictly greater, so input that ends on a block boundary leaves a full block
      // buffered.
      while (length > blockSize)
      {
        try
        {
          this.mac.compress(input, offset, blockSize, this.buffer, 0);
        }
        catch (Exception ex)
        {
          throw new ProtocolException(ex.toString());
        }

        length -= blockSize;
        offset += blockSize;
      }
    }

    System.arraycopy(input, offset, this.buffer, this.bufferedLength, length);
    this.bufferedLength += length;
  }


  @Override
  protected byte[] flushOutput()
  throws ProtocolException
  {
    byte[] result;
    try
    {
      result = this.mac.decompress(this.buffer, 0, this.bufferedLength);
    }
    catch (Exception ex)
    {
      throw new ProtocolException(ex.toString());
    }

    // When a full block was buffered, the result is cut to one block's length.
    if (this.bufferedLength == this.engine.getBitSize() / 8)
    {
      byte[] newResult = new byte[this.engine.getBitSize() / 8];
      System.arraycopy(result, 0, newResult, 0, newResult.length);
      result = newResult;
    }

    reset();
    return result;
  }
}
