package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * VERSION of the MySQL remoting server: the server version a client is told in the handshake
 * and the product that serves it.
 */
final class VersionProvider extends AbstractTableMetadataBuilder
{
  private final MySqlRemotingServer server;

  public VersionProvider(MySqlRemotingServer server)
  {
    super(null, textColumns("VERSION", "VERSION", "VERSION_COMMENT"));
    this.server = server;
    this.name = "VERSION";
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    List rows = new ArrayList();
    rows.add(new DefaultRowBuilder().put("VERSION", RemotingRequestHandler.SERVER_VERSION)
        .put("VERSION_COMMENT", ProductInfo.productName + " " + server.getProtocol() + " remoting").build());
    return new ResultSetImpl(rows, columns);
  }
}
