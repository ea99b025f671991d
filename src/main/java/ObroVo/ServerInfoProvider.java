package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * SERVER_INFO of the MySQL remoting server: the databases it serves, with the provider each is
 * opened through and whether it is open.
 */
final class ServerInfoProvider extends AbstractTableMetadataBuilder
{
  private final MySqlRemotingServer server;

  public ServerInfoProvider(MySqlRemotingServer server)
  {
    super(null, textColumns("SERVER_INFO", "DATABASE_NAME", "PROVIDER", "IS_OPEN"));
    this.server = server;
    this.name = "SERVER_INFO";
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    List rows = new ArrayList();
    RowBuilder row = new DefaultRowBuilder();
    for (SchemaProvider database : server.catalog.getAll())
    {
      rows.add(row.put("DATABASE_NAME", database.getName()).put("PROVIDER", database.getProviderName())
          .put("IS_OPEN", database.getTables() != null ? "YES" : "NO").build());
    }
    return new ResultSetImpl(rows, columns);
  }
}
