package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of column definitions, one packet each.
 */
final class ColumnListResult extends CommandResult
{
  private final ColumnDefinitions[] columns;

  public ColumnListResult(ColumnDefinitions[] columns)
  {
    this.columns = columns;
  }

  public ColumnDefinitions[] getColumns()
  {
    return columns;
  }

  @Override
  public List<byte[]> toPackets()
  {
    List<byte[]> packets = new ArrayList<byte[]>();
    for (ColumnDefinitions column : columns)
    {
      packets.add(column.toBytes(true));
    }
    return packets;
  }
}
