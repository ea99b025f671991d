package ObroVo;

public class CrmServiceCommand extends UpsertRequestBuilder
{
  @Override
  protected SoapConnection createService(XmlParserBase uri)
    throws ConnectorException2
  {
    return SoapConnection.create(config, uri, logger);
  }
}
