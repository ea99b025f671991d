package ObroVo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * The connection of one client as the request handlers see it: packets of the MySQL protocol
 * (a 3-byte length and a sequence number before each payload; payloads of 16 MB or more go in
 * several packets) read from and written to the client's socket.
 */
final class PipelineContext
{
  private static final int MAX_PAYLOAD = 0xFFFFFF;

  private final Socket socket;
  private final String remoteEndPoint;
  private final InputStream in;
  private final OutputStream out;
  private int sequence = 0;

  public PipelineContext(Socket socket, String remoteEndPoint) throws IOException
  {
    this.socket = socket;
    this.remoteEndPoint = remoteEndPoint;
    this.in = new BufferedInputStream(socket.getInputStream());
    this.out = new BufferedOutputStream(socket.getOutputStream());
  }

  public String getRemoteEndPoint()
  {
    return remoteEndPoint;
  }

  public Socket getSocket()
  {
    return socket;
  }

  /** A new command starts a new sequence. */
  public void resetSequence()
  {
    sequence = 0;
  }

  /** The next payload from the client, or null when the client closed the connection. */
  public byte[] readPacket() throws IOException
  {
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    int length;
    do
    {
      int b0 = in.read();
      if (b0 < 0)
      {
        return null;
      }
      length = b0 | (readByte() << 8) | (readByte() << 16);
      sequence = (readByte() + 1) & 0xFF;
      byte[] part = new byte[length];
      int read = 0;
      while (read < length)
      {
        int n = in.read(part, read, length - read);
        if (n < 0)
        {
          throw new EOFException("The client closed the connection within a packet.");
        }
        read += n;
      }
      payload.write(part, 0, length);
    }
    while (length == MAX_PAYLOAD);
    return payload.toByteArray();
  }

  private int readByte() throws IOException
  {
    int b = in.read();
    if (b < 0)
    {
      throw new EOFException("The client closed the connection within a packet header.");
    }
    return b;
  }

  public void writePacket(byte[] payload) throws IOException
  {
    int offset = 0;
    int length;
    do
    {
      length = Math.min(MAX_PAYLOAD, payload.length - offset);
      out.write(length & 0xFF);
      out.write((length >> 8) & 0xFF);
      out.write((length >> 16) & 0xFF);
      out.write(sequence);
      sequence = (sequence + 1) & 0xFF;
      out.write(payload, offset, length);
      offset += length;
    }
    while (length == MAX_PAYLOAD);
  }

  /** Writes the packets of an answer and sends them. */
  public void writePackets(List<byte[]> packets) throws IOException
  {
    for (byte[] packet : packets)
    {
      writePacket(packet);
    }
    out.flush();
  }

  public void flush() throws IOException
  {
    out.flush();
  }
}
