package ObroVo;

public class ListTablesCommand extends RetrieveAllEntitiesAction implements Executable
{
  @Override
  public void execute(RequestContext2 ctx)
    throws ConnectorException2
  {
    initialize(ctx);
    String url = ctx.getStringParam("crmurl");
    XmlParserBase parser = XmlParserBase.create(this);
    SoapConnection soap = SoapConnection.create(config, parser, logger);
    try
    {
      soap.execute(url + "/XRMServices/2011/Organization.svc", request);
      return;
    }
    catch (ConnectorException2 e)
    {
      throw CoreExceptions.newError("ListTablesException", ExceptionUtil.getMessage(e), e, new Object[0]);
    }
  }
}
