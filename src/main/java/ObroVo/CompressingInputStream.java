/*
 * Produces a stream made of an encoded header, a compressed body and an encoded trailer, filling
 * one buffer at a time as reads need it. The constructor encodes a structure of fixed identifiers
 * and splits its bytes into header and trailer. fillBuffer then walks states 0 to 4 in order:
 * header, the constructor's string, chunks read from the source, trailer, end. Each compressed
 * piece is preceded by a tag byte and a length from writeLength.
 */
package ObroVo;

import java.io.IOException;
import java.io.InputStream;

public class CompressingInputStream extends InputStream
{
  private InputStream source = null;
  private byte[] buffer = new byte[0];
  /**
   * bufferLimit marks the end of valid data in buffer; -1 marks the end of the stream.
   */
  private int bufferLimit;
  private int bufferPos = 0;

  private byte[] header = null;
  private byte[] trailer = null;
  /**
   * Selects what fillBuffer produces next; it only ever moves forward.
   */
  private int state = 0;

  private String content = "";
  private Compressor compressor = null;
  private EventSink logger = null;


  CompressingInputStream(InputStream is, String s, EventSink logger)
  {
    this.source = is;
    this.content = s;
    this.logger = logger;

    ObjectTokenType epilogue = new ObjectTokenType();
    epilogue.namePart.oid.value = "1.2.840.113549.1.9.16.3.8";
    epilogue.namePart.flag.set(false);
    epilogue.valuePart.payload.value = new AsnNull();
    epilogue.valuePart.oid.value = "1.2.840.113549.1.7.1";

    CipherStructure data = new CipherStructure();
    data.content.value = epilogue;
    data.contentType.value = "1.2.840.113549.1.9.16.1.9";

    // header gets the bytes before the cursor position and trailer the rest; the compressed data
    // is emitted between them.
    ByteCursor output = data.encode();

    this.header = Base64Codec.slice(output.data, 0, output.position);
    this.trailer = Base64Codec.slice(output.data, output.position, output.data.length - output.position);

    this.compressor = new Compressor();
  }


  @Override
  public int read()
  throws IOException
  {
    // Loops because a refill can yield no bytes, as when a chunk compresses to nothing; only a
    // bufferLimit of -1 ends the stream.
    while (this.bufferPos >= this.bufferLimit)
    {
      fillBuffer();
      if (this.bufferLimit < 0)
        return -1;
    }

    return this.buffer[this.bufferPos++] & 0xFF;
  }


  @Override
  public int read(byte[] b)
  throws IOException
  {
    return read(b, 0, b.length);
  }


  @Override
  public int read(byte[] b, int off, int len)
  throws IOException
  {
    int n = 0;

    // Keeps filling until len bytes are copied or the end is reached, so one call can span several
    // buffers.
    while (n < len)
    {
      if (this.bufferPos >= this.bufferLimit)
        fillBuffer();
      if (this.bufferLimit < 0)
        break;

      int readSize = Math.min(len - n, this.bufferLimit - this.bufferPos);
      System.arraycopy(this.buffer, this.bufferPos, b, off + n, readSize);

      n += readSize;
      this.bufferPos += readSize;
    }

    // end of stream reached before anything was read
    if (n == 0 && len > 0 && this.bufferLimit < 0)
      return -1;

    return n;
  }


  @Override
  public int available()
  throws IOException
  {
    // Adds the buffered bytes to what the source reports; at the end bufferLimit is -1, so
    // negative sums are clamped to 0.
    int result = this.bufferLimit - this.bufferPos + this.source.available();
    return (result > 0) ? result : 0;
  }


  @Override
  public void close()
  throws IOException
  {
    this.source.close();
  }


  private void fillBuffer()
  throws IOException
  {
    // Resetting both to zero first means a state that adds nothing leaves an empty buffer, and the
    // read loops call again.
    this.bufferPos = this.bufferLimit = 0;

    switch (this.state)
    {
      case 0:
        this.buffer = Base64Codec.encode(this.header);
        this.bufferLimit = this.buffer.length;
        // An empty content string skips state 1 and goes straight to reading the source.
        this.state = (this.content.length() > 0) ? 1 : 2;
        break;

      case 1:
        this.state = 2;
        byte[] fileData = Base64Codec.decode(this.content);
        byte[] compressed = this.compressor.compress(fileData);
        if (compressed.length > 0)
        {
          // The six extra bytes hold the tag byte, one length byte and up to four length bytes
          // from writeLength.
          this.buffer = new byte[compressed.length + 6];
          int headerSize = writeLength(this.buffer, compressed.length);
          System.arraycopy(compressed, 0, this.buffer, headerSize, compressed.length);
          this.bufferLimit = compressed.length + headerSize;
        }
        break;

      case 2:
        fileData = new byte[65536];
        // Reads at most 65536 bytes per chunk; a result of 0 or -1 finishes the compressor and
        // moves on to the trailer.
        int n = this.source.read(fileData);

        compressed = null;
        if (n > 0)
        {
          compressed = this.compressor.compress(fileData, 0, n);
        }
        else
        {
          compressed = this.compressor.finish();
          this.state = 3;
        }

        if (compressed.length > 0)
        {
          this.buffer = new byte[compressed.length + 6];
          int headerSize = writeLength(this.buffer, compressed.length);
          System.arraycopy(compressed, 0, this.buffer, headerSize, compressed.length);
          this.bufferLimit = compressed.length + headerSize;
        }
        break;

      case 3:
        this.buffer = Base64Codec.encode(this.trailer);
        this.bufferLimit = this.buffer.length;
        this.state = 4;
        break;

      case 4:
        this.buffer = new byte[0];
        this.bufferLimit = -1;

        logEvent(this.logger, 1, "Compression complete", "INFO");
        break;
    }
  }


  /**
   * Writes the tag 4 and the length, then returns the bytes used: a length below 128 takes one
   * byte, otherwise 0x80 plus the byte count, followed by big-endian length bytes. For a length of
   * 300 the bytes are 4, 0x82, 0x01, 0x2C and it returns 4.
   */
  private static int writeLength(byte[] data, int length)
  {
    int skip = 0;
    data[(skip++)] = 4;
    if (length < 128)
    {
      data[(skip++)] = (byte)length;
    } else
    {
      int size = 0;
      for (int i = 0; i < 4; i++)
        if (length >>> 8 * i != 0)
          size = i + 1;
      data[(skip++)] = (byte)(size | 0x80);

      for (int i = size; i > 0; i--)
        data[(skip++)] = (byte)(length >>> 8 * i - 8 & 0xFF);
    }
    return skip;
  }


  private static void logEvent(EventSink logger, int level, String text, String details)
  {
    // Sends only when a logger exists, its getAvailable level is at least the requested one, and
    // it is ready.
    if ((logger != null) && (logger.getAvailable() >= level) && (logger.isReady()))
      logger.notifyStatus(level, text, details);
  }
}
