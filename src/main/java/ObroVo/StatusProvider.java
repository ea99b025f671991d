package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * GLOBAL_STATUS of the MySQL remoting server (what SHOW STATUS lists): its uptime and the
 * clients connected now and since it started.
 */
final class StatusProvider extends AbstractTableMetadataBuilder
{
  private final MySqlRemotingServer server;

  public StatusProvider(MySqlRemotingServer server)
  {
    super(null, textColumns("GLOBAL_STATUS", "VARIABLE_NAME", "VARIABLE_VALUE"));
    this.server = server;
    this.name = "GLOBAL_STATUS";
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    List rows = new ArrayList();
    RowBuilder row = new DefaultRowBuilder();
    rows.add(row.put("VARIABLE_NAME", "Uptime").put("VARIABLE_VALUE", String.valueOf(server.getUptime())).build());
    rows.add(row.put("VARIABLE_NAME", "Threads_connected").put("VARIABLE_VALUE", String.valueOf(server.getSessionCount())).build());
    rows.add(row.put("VARIABLE_NAME", "Connections").put("VARIABLE_VALUE", String.valueOf(server.getConnectionCount())).build());
    return new ResultSetImpl(rows, columns);
  }
}
