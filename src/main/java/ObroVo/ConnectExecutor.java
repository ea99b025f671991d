package ObroVo;

/**
 * Tests the connection (sys_connect): signs in when the connection has no valid session, reads
 * the server settings a token sign-in lacks, and gives Success with the server version it asks the service for.
 */
public class ConnectExecutor extends CrmCommandBase implements Executable {
  @Override
  public String getText() {
    return "";
  }

  @Override
  public void execute(OperationContext context) throws ConnectorException2 {
    initialize(context);
    try {
      ensureSession();
      fillMissingServerSettings();
    } catch (ConnectorException2 e) {
      translateException(e);
    }
    context.setStringParam("Success", "true");
    context.setStringParam("ServerVersion", getServerVersion());
    context.completeRequest();
  }
}
