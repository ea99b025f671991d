/*
 * Creates its client from the config, the given endpoint and options through ResponseFactory.
 */
package ObroVo;

public class TeradataCommandBuilder extends RetrieveVersionHandler{

	@Override
	protected ResponseFactory createClient(EndpointDescriptor e) throws ConnectorException2 {
		 return ResponseFactory.forService(this.config, e, this.options);
	}

}
