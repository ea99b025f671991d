package ObroVo;

import java.util.Hashtable;

/**
 * Searches a resource (table) of the service: runs the engine's read operation once, on the
 * calling thread, with the search attributes as its inputs and the client's objects (connection,
 * query ...), and answers with the rows of that page.
 */
class ServiceClient {
	private final OperationEngine engine;
	private final Hashtable objects;

	public ServiceClient(OperationEngine engine, Hashtable objects) {
		this.engine = engine;
		this.objects = objects;
	}

	public SearchResponse search(OperationContext context, String resourceName, Hashtable attributes) {
		OperationHandle handle = this.engine.startOperation(this.objects, resourceName, context, attributes, null);
		handle.run();
		return new SearchResponse(handle.getRows(), handle.getError());
	}
}
