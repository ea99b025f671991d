package ObroVo;

import java.util.Collections;
import java.util.List;

/**
 * Answers a command with an ERR packet.
 */
final class ErrorResult extends CommandResult
{
  private final ConnectionContext connection;
  private final ServerError error;

  public ErrorResult(ConnectionContext connection, ServerError error)
  {
    this.connection = connection;
    this.error = error;
  }

  public ServerError getError()
  {
    return error;
  }

  @Override
  public List<byte[]> toPackets()
  {
    return Collections.singletonList(error.toBytes());
  }
}
