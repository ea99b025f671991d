package ObroVo;

import java.util.Collections;
import java.util.List;

/**
 * The answer of a command that the protocol does not answer (COM_STMT_SEND_LONG_DATA,
 * COM_STMT_CLOSE): no packets.
 */
final class EmptyResult extends CommandResult
{
  @Override
  public List<byte[]> toPackets()
  {
    return Collections.emptyList();
  }
}
