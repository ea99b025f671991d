package ObroVo;

public class HandlerFactory2 extends DeleteRequestHandler implements Executable, EntityConsumer {
  @Override
  protected SoapConnection createRequest(XmlParserBase endpoint) {
    return SoapConnection.createLegacy(this.settings, endpoint, this.connection);
  }
}
