/*
 * Builds its service by passing the config, a new service factory and the options to
 * ResponseFactory.forService.
 */
package ObroVo;

public class TeradataCommandFactory extends DeleteOptionValueProcessor {

	@Override
	protected ResponseFactory createService() throws ConnectorException2 {
		return ResponseFactory.forService(this.config, this.createServiceFactory(), this.options);
	}
}
