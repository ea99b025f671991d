package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * PROCESSLIST of the MySQL remoting server (what SHOW PROCESSLIST lists): one row for each
 * client connected now.
 */
final class ProcessListProvider extends AbstractTableMetadataBuilder
{
  private final MySqlRemotingServer server;

  public ProcessListProvider(MySqlRemotingServer server)
  {
    super(null, textColumns("PROCESSLIST", "ID", "HOST", "COMMAND"));
    this.server = server;
    this.name = "PROCESSLIST";
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    List rows = new ArrayList();
    RowBuilder row = new DefaultRowBuilder();
    String[] sessions = server.getSessions();
    for (int i = 0; i < sessions.length; i++)
    {
      rows.add(row.put("ID", String.valueOf(i + 1)).put("HOST", sessions[i]).put("COMMAND", "Query").build());
    }
    return new ResultSetImpl(rows, columns);
  }
}
