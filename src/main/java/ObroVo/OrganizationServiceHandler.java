/*
 * Keeps the inherited update handling and only switches client creation to
 * SoapConnection.createLegacy.
 */
package ObroVo;

public class OrganizationServiceHandler extends UpdateMultipleHandler implements Executable, EntityConsumer {

	@Override
	protected SoapConnection createClient(XmlParserBase requestContext) {
		return SoapConnection.createLegacy(settings, requestContext, connection);
	}

}
