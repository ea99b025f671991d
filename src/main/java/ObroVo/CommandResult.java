package ObroVo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * What a command of the MySQL client/server protocol answers: the payloads of the packets sent
 * back to the client, in order (the session puts the length and sequence number in front of
 * each). Holds the encodings of the protocol's integers and strings.
 */
abstract class CommandResult
{
  /** Server status flag: autocommit is on. */
  public static final int SERVER_STATUS_AUTOCOMMIT = 0x0002;

  /** The packets of the answer; empty when the command is not answered. */
  public abstract List<byte[]> toPackets() throws Exception;

  /** A little-endian integer of the given number of bytes. */
  static void writeInt(ByteArrayOutputStream out, long value, int bytes)
  {
    for (int i = 0; i < bytes; i++)
    {
      out.write((int) (value >>> (8 * i)) & 0xFF);
    }
  }

  /** A length-encoded integer. */
  static void writeLength(ByteArrayOutputStream out, long value)
  {
    if (value < 251)
    {
      out.write((int) value);
    }
    else if (value < 0x10000L)
    {
      out.write(0xFC);
      writeInt(out, value, 2);
    }
    else if (value < 0x1000000L)
    {
      out.write(0xFD);
      writeInt(out, value, 3);
    }
    else
    {
      out.write(0xFE);
      writeInt(out, value, 8);
    }
  }

  /** A length-encoded UTF-8 string; null is written as the NULL marker 0xFB. */
  static void writeString(ByteArrayOutputStream out, String value)
  {
    if (value == null)
    {
      out.write(0xFB);
      return;
    }
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    writeLength(out, bytes.length);
    out.write(bytes, 0, bytes.length);
  }

  /** An EOF packet with the status of a connection. */
  static byte[] eofPacket(ConnectionContext connection)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(0xFE);
    writeInt(out, 0, 2);
    writeInt(out, connection == null ? SERVER_STATUS_AUTOCOMMIT : connection.getStatus(), 2);
    return out.toByteArray();
  }
}
