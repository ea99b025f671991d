package ObroVo;

/**
 * CRM action that creates its response factory through the legacy factory method.
 */

public class ExecuteRequestHandler extends BaseCrmAction implements CrmAction, Executable
{

	@Override
	protected ResponseFactory createRequest(EndpointDescriptor endpoint)
	{
		return ResponseFactory.createLegacy(parameters, endpoint, settings);
	}
}
