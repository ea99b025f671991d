/*
 * Runs CRM info discovery with the inherited properties and default options, returns the
 * discovered STS URL as STSUrl, then completes the request.
 */
package ObroVo;

public class StsUrlWriter extends CrmCommandBase implements Executable{
  @Override
  public String getText() {
    return "";
  }

  @Override
  public void execute(OperationContext op) throws ConnectorException2 {
    initialize(op);
    CrmInfoDiscovery discoverCrmInfo = new CrmInfoDiscovery();
    discoverCrmInfo.discover(op, properties, CrmDefaults.defaultOptions());

    op.setStringParam("STSUrl", discoverCrmInfo.stsUrl);

    op.completeRequest();
  }
}
