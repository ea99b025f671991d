package ObroVo;

/**
 * CRM action that creates its response factory through the legacy factory method.
 */

public class ExecuteRequestHandler extends BaseCrmAction implements EntityConsumer, Executable
{

	@Override
	protected SoapConnection createRequest(XmlParserBase endpoint)
	{
		return SoapConnection.createLegacy(settings, endpoint, connection);
	}
}
