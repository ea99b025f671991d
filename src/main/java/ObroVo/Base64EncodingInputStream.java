/*
 * Encodes the bytes of a wrapped stream as Base64 text on the fly and hands out the encoded ASCII
 * bytes one at a time. fillBuffer reads a chunk from the source and encodes every complete 3-byte
 * group into four alphabet characters in buffer. Up to two leftover bytes are carried in remainder
 * to the next chunk, so a group is never split across reads. A CR LF pair follows each 76
 * characters, counted across fills by lineLength, and the final one or two bytes are padded with
 * '=' once the source ends. read() refills only when the buffer is drained, and reports end of
 * stream when a fill produces nothing.
 */
package ObroVo;

import java.io.IOException;
import java.io.InputStream;

class Base64EncodingInputStream extends InputStream
{
  /**
   * Standard Base64 alphabet, indexed by a 6-bit value from 0 to 63.
   */
  private static final char[] alphabet;
  private byte[] buffer;
  private int bufferPos;
  private int bufferLimit;
  private int lineLength;
  private InputStream source;
  private byte[] remainder;

  static
  {
    int pos = 0;
    alphabet = new char[64];

    alphabet[(pos++)] = 'A';
    alphabet[(pos++)] = 'B';
    alphabet[(pos++)] = 'C';
    alphabet[(pos++)] = 'D';
    alphabet[(pos++)] = 'E';
    alphabet[(pos++)] = 'F';
    alphabet[(pos++)] = 'G';
    alphabet[(pos++)] = 'H';
    alphabet[(pos++)] = 'I';
    alphabet[(pos++)] = 'J';
    alphabet[(pos++)] = 'K';
    alphabet[(pos++)] = 'L';
    alphabet[(pos++)] = 'M';
    alphabet[(pos++)] = 'N';
    alphabet[(pos++)] = 'O';
    alphabet[(pos++)] = 'P';
    alphabet[(pos++)] = 'Q';
    alphabet[(pos++)] = 'R';
    alphabet[(pos++)] = 'S';
    alphabet[(pos++)] = 'T';
    alphabet[(pos++)] = 'U';
    alphabet[(pos++)] = 'V';
    alphabet[(pos++)] = 'W';
    alphabet[(pos++)] = 'X';
    alphabet[(pos++)] = 'Y';
    alphabet[(pos++)] = 'Z';
    alphabet[(pos++)] = 'a';
    alphabet[(pos++)] = 'b';
    alphabet[(pos++)] = 'c';
    alphabet[(pos++)] = 'd';
    alphabet[(pos++)] = 'e';
    alphabet[(pos++)] = 'f';
    alphabet[(pos++)] = 'g';
    alphabet[(pos++)] = 'h';
    alphabet[(pos++)] = 'i';
    alphabet[(pos++)] = 'j';
    alphabet[(pos++)] = 'k';
    alphabet[(pos++)] = 'l';
    alphabet[(pos++)] = 'm';
    alphabet[(pos++)] = 'n';
    alphabet[(pos++)] = 'o';
    alphabet[(pos++)] = 'p';
    alphabet[(pos++)] = 'q';
    alphabet[(pos++)] = 'r';
    alphabet[(pos++)] = 's';
    alphabet[(pos++)] = 't';
    alphabet[(pos++)] = 'u';
    alphabet[(pos++)] = 'v';
    alphabet[(pos++)] = 'w';
    alphabet[(pos++)] = 'x';
    alphabet[(pos++)] = 'y';
    alphabet[(pos++)] = 'z';
    alphabet[(pos++)] = '0';
    alphabet[(pos++)] = '1';
    alphabet[(pos++)] = '2';
    alphabet[(pos++)] = '3';
    alphabet[(pos++)] = '4';
    alphabet[(pos++)] = '5';
    alphabet[(pos++)] = '6';
    alphabet[(pos++)] = '7';
    alphabet[(pos++)] = '8';
    alphabet[(pos++)] = '9';
    alphabet[(pos++)] = '+';
    alphabet[(pos++)] = '/';
  }

  public Base64EncodingInputStream(InputStream source)
  {
    // One fill encodes at most the work buffer's bytes, at 4 characters per 3 bytes plus 2
    // line-break bytes per 19 groups, and that output fits in this size.
    this.buffer = new byte[327680];

    this.bufferPos = 0;
    this.bufferLimit = 0;
    this.lineLength = 0;

    this.source = null;

    this.remainder = new byte[0];

    this.source = source;
  }

  @Override
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    int result = 0;
    // The first byte is read outside the loop so that an already exhausted stream yields -1 rather
    // than 0.
    int high = read();
    if (high == -1) {
      return -1;
    }

    b[off] = (byte)high;
    result++;
    try {
      while (result < len) {
        int onebyte = read();
        if (onebyte == -1) {
          return result;
        }
        b[(off + result)] = (byte)onebyte;
        result++;
      }
    }
    catch (IOException e) {
    }
    return result;
  }

  @Override
  public int read(byte[] b) throws IOException
  {
    return read(b, 0, b.length);
  }

  @Override
  public int read()
    throws IOException
  {
    if (this.bufferPos >= this.bufferLimit) {
      fillBuffer();
      if (this.bufferLimit == 0) {
        return -1;
      }
    }

    // Encoded bytes are ASCII, so the signed byte widens to a non-negative int and never collides
    // with -1.
    return this.buffer[(this.bufferPos++)];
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
    // Leftover bytes from the previous fill go first, so they join the new data in the next 3-byte
    // group.
    byte[] workBuffer = new byte[1536 * 128];

    System.arraycopy(this.remainder, 0, workBuffer, 0, this.remainder.length);

    int count = this.remainder.length;
    boolean ended = false;
    // Reading stops as soon as at least three bytes are present or the source ends, so the work
    // buffer is often only partly filled.
    while (!ended && (count < 3)) {
      int got = this.source.read(workBuffer, count, workBuffer.length - count);
      if (got < 0)
        ended = true;
      else
        count += got;
    }

    this.bufferPos = 0;
    this.bufferLimit = 0;

    // The count % 3 trailing bytes are held back; for example, count 10 encodes 3 groups and
    // carries 1 byte.
    this.remainder = new byte[count % 3];
    System.arraycopy(workBuffer, count - this.remainder.length, this.remainder, 0, this.remainder.length);

    for (int n = 0; n < count / 3; n++)
    {
      int p = n * 3;

      // Each group splits 24 bits into four 6-bit indexes; for example, bytes 0x4D 0x61 0x6E give
      // 19, 22, 5 and 46, which is "TWFu". The masks strip the sign bits that >> copies in for
      // bytes of 0x80 and above.
      this.buffer[(this.bufferLimit++)] = (byte)alphabet[(workBuffer[p] >> 2 & 0x3F)];
      this.buffer[(this.bufferLimit++)] = (byte)alphabet[(workBuffer[p] << 4 & 0x30) + (workBuffer[(p + 1)] >> 4 & 0xF)];
      this.buffer[(this.bufferLimit++)] = (byte)alphabet[(workBuffer[(p + 1)] << 2 & 0x3C) + (workBuffer[(p + 2)] >> 6 & 0x3)];
      this.buffer[(this.bufferLimit++)] = (byte)alphabet[(workBuffer[(p + 2)] & 0x3F)];

      this.lineLength += 4;

      // Line break after every 76 encoded characters.
      if (this.lineLength == 76) {
        this.buffer[(this.bufferLimit++)] = ByteConstants.CR[0];
        this.buffer[(this.bufferLimit++)] = ByteConstants.LF[0];
        this.lineLength = 0;
      }
    }

    // At the end of the input, encode the leftover bytes with '=' padding.
    if (ended && (this.remainder.length > 0)) {
      // One leftover byte gives two characters and "==", and two leftover bytes give three
      // characters and "=". remainder is then emptied, so a later fill starts with no carried
      // bytes.
      if (this.remainder.length == 1) {
        this.buffer[(this.bufferLimit++)] = (byte)alphabet[(this.remainder[0] >>> 2 & 0x3F)];
        this.buffer[(this.bufferLimit++)] = (byte)alphabet[(this.remainder[0] << 4 & 0x30)];
        this.buffer[(this.bufferLimit++)] = 61;
        this.buffer[(this.bufferLimit++)] = 61;
      }
      else if (this.remainder.length == 2) {
        this.buffer[(this.bufferLimit++)] = (byte)alphabet[(this.remainder[0] >>> 2 & 0x3F)];
        this.buffer[(this.bufferLimit++)] = (byte)alphabet[(this.remainder[0] << 4 & 0x30) + (this.remainder[1] >>> 4 & 0xF)];
        this.buffer[(this.bufferLimit++)] = (byte)alphabet[(this.remainder[1] << 2 & 0x3C)];
        this.buffer[(this.bufferLimit++)] = 61;
      }
      this.remainder = new byte[0];

      this.lineLength += 4;

      if (this.lineLength == 76) {
        this.buffer[(this.bufferLimit++)] = ByteConstants.CR[0];
        this.buffer[(this.bufferLimit++)] = ByteConstants.LF[0];
        this.lineLength = 0;
      }
    }
  }
}
