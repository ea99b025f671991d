package ObroVo;

final class CommandDispatcher extends DatabaseCommand
{
  public CommandDispatcher(ServerConnection connection, QueryLog queryLog)
  {
    super(connection, queryLog);
  }
  
  @Override
  public CommandResult dispatch(CommandPacket message)
    throws Exception
  {
    logger.log(2, connection.getId(), CommandPacket.commandName(message.getCommand()));
    if (27 == message.getCommand()) {
      return new OkResult(new OkPacket(0, 0), connection);
    }
    if ((14 == message.getCommand()) || (0 == message.getCommand()) || (11 == message.getCommand()) || (15 == message.getCommand()) || (16 == message.getCommand()) || (20 == message.getCommand()) || (31 == message.getCommand())) {
      return new AcknowledgeResult(connection, settings, false);
    }
    ServerError error = ServerError.NOT_SUPPORTED.withMessage(
    
      SqlErrors.format("The command '{0}' is not supported.", Integer.valueOf(message.getCommand())));
    
    return new ErrorResult(connection, error);
  }
}
