/*
 * Answers a small set of protocol commands by numeric code after logging each command's name. Code
 * 27 gets an OK packet with zero counts, and the listed group of codes gets an acknowledgement
 * built from the settings. Any other code gets a NOT_SUPPORTED error whose message includes the
 * code.
 */
package ObroVo;

final class CommandDispatcher extends DatabaseCommand
{
  public CommandDispatcher(ConnectionContext connection, QueryLog queryLog)
  {
    super(connection, queryLog);
  }
  
  @Override
  public CommandResult execute(CommandPacket message)
    throws Exception
  {
    queryLog.log(2, connection.getId(), CommandPacket.commandName(message.getCommand()));
    if (27 == message.getCommand()) {
      return new OkResult(connection, new OkPacket(0, 0), false);
    }
    // Every code in this group gets the same acknowledgement, whatever the command.
    if ((14 == message.getCommand()) || (0 == message.getCommand()) || (11 == message.getCommand()) || (15 == message.getCommand()) || (16 == message.getCommand()) || (20 == message.getCommand()) || (31 == message.getCommand())) {
      return new AcknowledgeResult(connection, settings, false);
    }
    ServerError error = ServerError.NOT_SUPPORTED.withMessage(
    
      SqlErrors.format("The command '{0}' is not supported.", Integer.valueOf(message.getCommand())));
    
    return new ErrorResult(connection, error);
  }
}
