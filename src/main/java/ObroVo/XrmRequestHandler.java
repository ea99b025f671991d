package ObroVo;

public class XrmRequestHandler extends RetrieveAllOptionSetsRequest {
   @Override
   protected SoapConnection createRequestContext(EndpointDescriptor ep) {
      return SoapConnection.createLegacy(this.settings, ep, this.connection);
   }
}
