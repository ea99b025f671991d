/*
 * Compresses data piece by piece into one ZLIB stream (RFC 1950), the format of CMS compressed
 * data (RFC 3274), on java.util.zip.Deflater. compress returns the output that the deflater has
 * ready, which can be empty; finish returns the rest, with the checksum.
 */
package ObroVo;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class Compressor
{
  private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
  private final byte[] chunk = new byte[8192];

  public byte[] compress(byte[] data)
  {
    return compress(data, 0, data.length);
  }

  public byte[] compress(byte[] data, int offset, int length)
  {
    this.deflater.setInput(data, offset, length);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    while (!this.deflater.needsInput())
    {
      int n = this.deflater.deflate(this.chunk);
      out.write(this.chunk, 0, n);
    }
    return out.toByteArray();
  }

  public byte[] finish()
  {
    this.deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    while (!this.deflater.finished())
    {
      int n = this.deflater.deflate(this.chunk);
      out.write(this.chunk, 0, n);
    }
    this.deflater.end();
    return out.toByteArray();
  }
}
