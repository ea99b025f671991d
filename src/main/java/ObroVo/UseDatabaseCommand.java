/*
 * Handles a change-database command: it logs the command at level 2. If the connection knows the
 * named database, it points the session at the server catalog's entry and replies with an OK
 * packet. Otherwise it logs the message at level 0 and replies with error 1049, state 42000.
 */
package ObroVo;

final class UseDatabaseCommand extends DatabaseCommand
{
  public UseDatabaseCommand(ConnectionContext conn, QueryLog log)
  {
    super(conn, log);
  }

  @Override
  public CommandResult execute(CommandPacket command) throws Exception
  {
    CommandResult result = null;

    this.queryLog.log(2, this.connection.getThreadId(), CommandPacket.commandName(command.getCommand()) + " " + command.getArgument());
    if (this.connection.hasDatabase(command.getArgument()))
    {
      this.connection.getSession().database = this.connection.getServer().catalog.lookup(command.getArgument());

      result = new OkResult(this.connection, new OkPacket(0, 0, 0, SqlErrors.translate("Database Changed.")), false);
    }
    else
    {
      String msg = SqlErrors.translate("Unknown database '{0}'.", new Object[] { command.getArgument() });
      this.queryLog.log(0, this.connection.getThreadId(), msg);
      result = new ErrorResult(this.connection, new ServerError(1049, "42000", msg));
    }

    return result;
  }
}
