/*
 * Builds this action's client through the legacy SOAP connection factory.
 */
package ObroVo;

public class RequestBuilder extends CreateAttributeAction
{
	@Override
	protected SoapConnection createClient()
	{
		return SoapConnection.createLegacy(this.settings, this.createContext(), this.connection);
	}
}
