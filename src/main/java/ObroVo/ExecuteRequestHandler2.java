/*
 * Builds its SOAP endpoint through the legacy factory, using the given parser context.
 */
package ObroVo;

public class ExecuteRequestHandler2
  extends OrganizationResponseWriter
{
  @Override
  protected SoapConnection createEndpoint(XmlParserBase context)
  {
    return SoapConnection.createLegacy(this.settings, context, 
      this.connection);
  }
}
