package ObroVo;

/**
 * The OAuth helper of a drive client: a CrmOAuthClient that is configured with the
 * authorization server's URLs and takes the client's OAuth* config settings.
 */
class DriveOAuthClient extends CrmOAuthClient
{
	public DriveOAuthClient(Object owner, Object context, Object logger)
	{
		super(owner, context, logger);
	}

	/** Clears the tokens held and sets the authorization and token URLs and the scope. */
	@Override
	public void configure(String authServerUrl, String tokenUrl, String scope)
	{
		reset();
		setAuthServerUrl(authServerUrl);
		setTokenUrl(tokenUrl);
		setScope(scope);
	}

	public boolean hasProperty(ConfigProperty property)
	{
		return isOAuthSetting(property);
	}

	public String readProperty(ConfigProperty property)
	{
		return config(property);
	}
}
