package ObroVo;

/**
 * A request handler that keeps the session open when a command fails: the failure is logged
 * and answered with an ERR packet (ER_UNKNOWN_ERROR, SQLSTATE HY000) carrying its message.
 */
final class SafeRequestHandler extends RemotingRequestHandler
{
  private static final int ER_UNKNOWN_ERROR = 1105;

  public SafeRequestHandler(RemotingServerBase server, String remoteEndPoint, RemotingConfig config, ProviderRegistry registry)
  {
    super(server, remoteEndPoint, config, registry);
  }

  @Override
  protected CommandResult run(CommandPacket command) throws Exception
  {
    try
    {
      return super.run(command);
    }
    catch (Exception ex)
    {
      String message = StringUtils.getMessage(ex);
      config.getLog().log(0, connection.getId(), message);
      return new ErrorResult(connection, new ServerError(ER_UNKNOWN_ERROR, "HY000", message));
    }
  }
}
