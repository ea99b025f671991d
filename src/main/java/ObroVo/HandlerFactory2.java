package ObroVo;

public class HandlerFactory2 extends DeleteRequestHandler implements Executable, EntityConsumer {
  @Override
  protected ResponseFactory createRequest(EndpointDescriptor endpoint) {
    return ResponseFactory.createLegacy(this.properties, endpoint, this.logger);
  }
}
