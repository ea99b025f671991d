package ObroVo;

import java.util.Collections;
import java.util.List;

/**
 * Answers a command with an OK packet carrying the status of the connection; endOfResult sends
 * it as the end of a result set (header 0xFE) for clients that take no EOF packets.
 */
final class OkResult extends CommandResult
{
  private final ConnectionContext connection;
  private final OkPacket packet;
  private final boolean endOfResult;

  public OkResult(ConnectionContext connection, OkPacket packet, boolean endOfResult)
  {
    this.connection = connection;
    this.packet = packet;
    this.endOfResult = endOfResult;
  }

  @Override
  public List<byte[]> toPackets()
  {
    return Collections.singletonList(packet.toBytes(connection.getStatus(), endOfResult));
  }
}
