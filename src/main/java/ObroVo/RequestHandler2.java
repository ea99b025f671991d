/*
 * Handles each operation by passing it to handleWith with a new OAuthSettings instance.
 */
package ObroVo;

public class RequestHandler2 extends RequestHandlerBase
{
	@Override
	public void handle( OperationContext context) throws ConnectorException2 
	{
		handleWith(context, new OAuthSettings());
	}
}
