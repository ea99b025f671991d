package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to COM_FIELD_LIST: the column definitions of the table, then an EOF packet.
 */
final class FieldListResult extends CommandResult
{
  private final ConnectionContext connection;
  private final ColumnListResult columns;

  public FieldListResult(ConnectionContext connection, ColumnListResult columns)
  {
    this.connection = connection;
    this.columns = columns;
  }

  @Override
  public List<byte[]> toPackets() throws Exception
  {
    List<byte[]> packets = new ArrayList<byte[]>(columns.toPackets());
    packets.add(eofPacket(connection));
    return packets;
  }
}
