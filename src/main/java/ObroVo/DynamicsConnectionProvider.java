/*
 * Creates its SOAP connection through the legacy factory, passing this builder's settings, the
 * given parser and its connection.
 */
package ObroVo;

public class DynamicsConnectionProvider extends UpsertRequestBuilder
{
  @Override
  protected SoapConnection createResponseFactory(XmlParserBase parser)
    throws ConnectorException2
  {
    return SoapConnection.createLegacy(this.settings, parser, this.connection);
  }
}
