package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * GLOBAL_VARIABLES of the MySQL remoting server (what SHOW VARIABLES lists): the variables a
 * client reads to learn the server's version, character set, port and limits.
 */
final class VariablesProvider extends AbstractTableMetadataBuilder
{
  private final MySqlRemotingServer server;

  public VariablesProvider(MySqlRemotingServer server)
  {
    super(null, textColumns("GLOBAL_VARIABLES", "VARIABLE_NAME", "VARIABLE_VALUE"));
    this.server = server;
    this.name = "GLOBAL_VARIABLES";
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    String[][] variables = {
      { "version", RemotingRequestHandler.SERVER_VERSION },
      { "version_comment", ProductInfo.productName + " " + server.getProtocol() + " remoting" },
      { "protocol_version", "10" },
      { "port", String.valueOf(server.getListeningPort()) },
      { "max_connections", String.valueOf(server.getMaxConnections()) },
      { "wait_timeout", String.valueOf(server.getSessionTimeout() / 1000) },
      { "interactive_timeout", String.valueOf(server.getSessionTimeout() / 1000) },
      { "autocommit", "ON" },
      { "character_set_client", CharacterSetsTable.CHARACTER_SET },
      { "character_set_connection", CharacterSetsTable.CHARACTER_SET },
      { "character_set_results", CharacterSetsTable.CHARACTER_SET },
      { "character_set_server", CharacterSetsTable.CHARACTER_SET },
      { "collation_connection", CharacterSetsTable.COLLATION },
      { "collation_server", CharacterSetsTable.COLLATION },
      { "lower_case_table_names", "1" },
      { "sql_mode", "" },
      { "tx_isolation", "READ-COMMITTED" },
      { "have_ssl", server.getCertificate() == null ? "DISABLED" : "YES" } };
    List rows = new ArrayList();
    RowBuilder row = new DefaultRowBuilder();
    for (String[] variable : variables)
    {
      rows.add(row.put("VARIABLE_NAME", variable[0]).put("VARIABLE_VALUE", variable[1]).build());
    }
    return new ResultSetImpl(rows, columns);
  }
}
