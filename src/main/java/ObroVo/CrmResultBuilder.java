/*
 * Entity-creation request whose sender is a legacy SOAP connection over the given endpoint.
 */
package ObroVo;

public class CrmResultBuilder extends CreateEntityRequest implements Executable, EntityConsumer {

	@Override
	protected SoapConnection createSender(XmlParserBase endpoint) {
		return SoapConnection.createLegacy(settings, endpoint, connection);
	}
	 
}
