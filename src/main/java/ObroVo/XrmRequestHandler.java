/*
 * Creates requests through the legacy SoapConnection, using the inherited settings and connection.
 */
package ObroVo;

public class XrmRequestHandler extends RetrieveAllOptionSetsRequest {
   @Override
   protected SoapConnection createRequestContext(XmlParserBase ep) {
      return SoapConnection.createLegacy(this.settings, ep, this.connection);
   }
}
