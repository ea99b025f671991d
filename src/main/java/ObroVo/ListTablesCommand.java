/*
 * Lists tables by creating a metadata XML parser and a SOAP connection, then passing the crmurl
 * endpoint and the inherited soapBody. initialize must run first so that settings and connection
 * are set.
 */
package ObroVo;

public class ListTablesCommand extends RetrieveAllEntitiesAction implements Executable
{
  @Override
  public void execute(OperationContext ctx)
    throws ConnectorException2
  {
    initialize(ctx);
    String url = ctx.getStringParam("crmurl");
    XmlParserBase parser = XmlParserBase.createMetadataXmlParser(this);
    SoapConnection soap = SoapConnection.create(settings, parser, connection);
    try
    {
      soap.setHeader(url + "/XRMServices/2011/Organization.svc", soapBody);
      return;
    }
    catch (ConnectorException2 e)
    {
      // Any connector failure is rethrown as a ListTablesException that carries the original
      // message and cause.
      throw CoreExceptions.newError("ListTablesException", ExceptionUtil.getMessage(e), e, new Object[0]);
    }
  }
}
