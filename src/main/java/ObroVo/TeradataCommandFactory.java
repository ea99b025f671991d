/*
 * Builds its service by passing the config, a new service factory and the options to
 * SoapConnection.forService.
 */
package ObroVo;

public class TeradataCommandFactory extends DeleteOptionValueProcessor {

	@Override
	protected SoapConnection createService() throws ConnectorException2 {
		return SoapConnection.createLegacy(this.settings, this.createServiceFactory(), this.connection);
	}
}
