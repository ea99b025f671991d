/*
 * Result builder that can cancel its JDBC statement; cancel forwards to Statement.cancel when a
 * statement is held and does nothing otherwise.
 */
package ObroVo;

import java.sql.SQLException;
import java.sql.Statement;

public class CancellableStatement extends ResultBuilder
{
  private Statement statement;

  public CancellableStatement(MetadataSource connectionConfig, ProtocolRequest request)
  {
    super(connectionConfig, request);
  }

  public void cancel()
    throws SQLException
  {
    if (this.statement != null)
      this.statement.cancel();
  }
}
