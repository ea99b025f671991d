package ObroVo;

public class CrmResultBuilder extends CreateEntityRequest implements Executable, EntityConsumer {

	@Override
	protected ResponseFactory createSender(EndpointDescriptor endpoint) {
		return ResponseFactory.createLegacy(connection, endpoint, httpSettings);
	}
	 
}
