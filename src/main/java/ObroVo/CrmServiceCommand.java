/*
 * Supplies the SOAP connection built from the shared settings, the given parser and the
 * connection.
 */
package ObroVo;

public class CrmServiceCommand extends UpsertRequestBuilder
{
  @Override
  protected SoapConnection createResponseFactory(XmlParserBase uri)
    throws ConnectorException2
  {
    return SoapConnection.create(settings, uri, connection);
  }
}
