package ObroVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Command that appends long data to a parameter value of a prepared statement.
 */
final class SendLongDataCommand extends DatabaseCommand {

  private final PreparedStatementCache preparedStatements;

  /**
   * Creates a new SendLongDataCommand object.
   *
   * @param conn The connection to execute on
   * @param qlog The query logger to use
   * @param prep The prepared statements for the connection
   */
  public SendLongDataCommand(ConnectionContext conn, QueryLog qlog, PreparedStatementCache prep) {
    super(conn, qlog);
    preparedStatements = prep;
  }

  @Override
  public CommandResult execute(CommandPacket command)
    throws Exception
  {
    queryLog.log(2, connection.getLogCategory(), CommandPacket.commandName(command.getCommand()) + " " + command.getId());

    PreparedStatementInfo stmt = preparedStatements.get(command.getId());
    if (stmt == null)
      throw new ConnectorException2("Connection", SqlErrors.format("No prepared SQL statement."));
    int value = command.getParameterId();
    byte[] buffer = command.getData();
    if ((value > -1) && (value < stmt.parameters.length) && (buffer != null)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
        byte[] previousBytes = (byte[])stmt.values[value];

        if (previousBytes != null) out.write(previousBytes);

        out.write(buffer);

        stmt.values[value] = out.toByteArray();
      }
      finally {
        try {
          out.close();
        }
        catch (IOException ignored)
        {
        }
      }
    }
    return new EmptyResult();
  }
}
