package ObroVo;

public class RequestHandler2 extends RequestHandlerBase
{
	@Override
	public void handle( OperationContext context) throws CoreException 
	{
		handleWith(context, new OAuthSettings());
	}
}
